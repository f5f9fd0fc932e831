// Stand-in for the Drarito card SDK's dto.CardCaptureResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardCaptureResponseDto {
    private String mstatus;

    public CardCaptureResponseDto(String mstatus) { this.mstatus = mstatus; }

    public String getMstatus() { return mstatus; }
}
