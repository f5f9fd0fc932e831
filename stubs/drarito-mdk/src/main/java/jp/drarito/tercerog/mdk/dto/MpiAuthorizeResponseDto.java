// Stand-in for the Drarito card SDK's dto.MpiAuthorizeResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class MpiAuthorizeResponseDto {
    private String mstatus;
    private String authStartUrl;
    private String orderId;

    public MpiAuthorizeResponseDto(String mstatus, String authStartUrl, String orderId) { this.mstatus = mstatus; this.authStartUrl = authStartUrl; this.orderId = orderId; }

    public String getMstatus() { return mstatus; }

    public String getAuthStartUrl() { return authStartUrl; }

    public String getOrderId() { return orderId; }
}
