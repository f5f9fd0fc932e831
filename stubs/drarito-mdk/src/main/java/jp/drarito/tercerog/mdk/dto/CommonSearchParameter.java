// Stand-in for the Drarito card SDK's dto.CommonSearchParameter (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CommonSearchParameter {
    private String orderId;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
