// Stand-in for the Drarito card SDK's dto.CardAuthorizeResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardAuthorizeResponseDto {
    private String mstatus;

    public CardAuthorizeResponseDto(String mstatus) { this.mstatus = mstatus; }

    public String getMstatus() { return mstatus; }
}
