// Stand-in for the Drarito card SDK's dto.CardInfoAddResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardInfoAddResponseDto {
    private String mstatus;
    private PayNowIdResponse payNowIdResponse;

    public CardInfoAddResponseDto(String mstatus, PayNowIdResponse payNowIdResponse) { this.mstatus = mstatus; this.payNowIdResponse = payNowIdResponse; }

    public String getMstatus() { return mstatus; }

    public PayNowIdResponse getPayNowIdResponse() { return payNowIdResponse; }
}
