// Stand-in for the Drarito card SDK's dto.AccountAddRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class AccountAddRequestDto {
    private String accountId;
    private String createDate;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
}
