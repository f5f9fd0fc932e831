// Stand-in for the Drarito card SDK's ITransaction (no registry serves the SDK): one request, run by execute().
package jp.drarito.tercerog.mdk;

public interface ITransaction {
    /** Returns the response DTO that matches the request given to TransactionFactory.getInstance (null for a card delete). */
    Object execute();
}
