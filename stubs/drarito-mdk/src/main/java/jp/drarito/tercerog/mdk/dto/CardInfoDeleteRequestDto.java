// Stand-in for the Drarito card SDK's dto.CardInfoDeleteRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardInfoDeleteRequestDto {
    private String accountId;
    private String cardId;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
}
