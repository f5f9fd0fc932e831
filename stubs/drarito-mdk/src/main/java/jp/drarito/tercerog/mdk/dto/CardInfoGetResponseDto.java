// Stand-in for the Drarito card SDK's dto.CardInfoGetResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardInfoGetResponseDto {
    private PayNowIdResponse payNowIdResponse;

    public CardInfoGetResponseDto(PayNowIdResponse payNowIdResponse) { this.payNowIdResponse = payNowIdResponse; }

    public PayNowIdResponse getPayNowIdResponse() { return payNowIdResponse; }
}
