// Stand-in for the Drarito card SDK's dto.CardCaptureRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardCaptureRequestDto {
    private String orderId;
    private String amount;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
}
