// Stand-in for the Drarito card SDK's dto.CardInfoAddRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class CardInfoAddRequestDto {
    private String accountId;
    private String token;

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
