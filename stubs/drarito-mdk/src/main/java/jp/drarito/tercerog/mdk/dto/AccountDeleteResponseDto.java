// Stand-in for the Drarito card SDK's dto.AccountDeleteResponseDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class AccountDeleteResponseDto {
    private String mstatus;

    public AccountDeleteResponseDto(String mstatus) { this.mstatus = mstatus; }

    public String getMstatus() { return mstatus; }
}
