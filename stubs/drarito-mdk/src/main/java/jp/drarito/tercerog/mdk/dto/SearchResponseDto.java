// Stand-in for the Drarito card SDK's dto.SearchResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class SearchResponseDto {
    private String mstatus;

    public SearchResponseDto(String mstatus) { this.mstatus = mstatus; }

    public String getMstatus() { return mstatus; }
}
