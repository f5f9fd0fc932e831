// Stand-in for the Drarito card SDK's dto.Account (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class Account {
    private String accountId;
    private CardInfo[] cardInfo;

    public Account(String accountId, CardInfo[] cardInfo) { this.accountId = accountId; this.cardInfo = cardInfo; }

    public String getAccountId() { return accountId; }

    public CardInfo[] getCardInfo() { return cardInfo; }
}
