// Stand-in for the Drarito card SDK's dto.PayNowIdResponse (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class PayNowIdResponse {
    private String status;
    private Account account;

    public PayNowIdResponse(String status, Account account) { this.status = status; this.account = account; }

    public String getStatus() { return status; }

    public Account getAccount() { return account; }
}
