// Stand-in for the Drarito card SDK's dto.CardInfo (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardInfo {
    private String cardId;
    private String cardNumber;

    public CardInfo(String cardId, String cardNumber) { this.cardId = cardId; this.cardNumber = cardNumber; }

    public String getCardId() { return cardId; }

    public String getCardNumber() { return cardNumber; }
}
