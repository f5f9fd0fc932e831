// Stand-in for the Drarito card SDK's dto.CardAuthorizeRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardAuthorizeRequestDto {
    private String orderId;
    private String withCapture;
    private String amount;
    private String accountId;
    private String cardId;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getWithCapture() { return withCapture; }
    public void setWithCapture(String withCapture) { this.withCapture = withCapture; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
}
