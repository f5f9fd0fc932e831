// Stand-in for the Drarito card SDK's dto.MpiAuthorizeRequestDto (no registry serves the SDK): only the members the program uses.
package jp.drarito.tercerog.mdk.dto;

public class MpiAuthorizeRequestDto {
    private String serviceOptionType;
    private String orderId;
    private String withCapture;
    private String amount;
    private String accountId;
    private String cardId;
    private String httpUserAgent;
    private String httpAccept;
    private String redirectionUri;
    private String verifyResultLink;
    private String deviceChannel;
    private String cardholderName;
    private String cardholderEmail;
    private String customerIp;

    public String getServiceOptionType() { return serviceOptionType; }
    public void setServiceOptionType(String serviceOptionType) { this.serviceOptionType = serviceOptionType; }

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getWithCapture() { return withCapture; }
    public void setWithCapture(String withCapture) { this.withCapture = withCapture; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }

    public String getHttpUserAgent() { return httpUserAgent; }
    public void setHttpUserAgent(String httpUserAgent) { this.httpUserAgent = httpUserAgent; }

    public String getHttpAccept() { return httpAccept; }
    public void setHttpAccept(String httpAccept) { this.httpAccept = httpAccept; }

    public String getRedirectionUri() { return redirectionUri; }
    public void setRedirectionUri(String redirectionUri) { this.redirectionUri = redirectionUri; }

    public String getVerifyResultLink() { return verifyResultLink; }
    public void setVerifyResultLink(String verifyResultLink) { this.verifyResultLink = verifyResultLink; }

    public String getDeviceChannel() { return deviceChannel; }
    public void setDeviceChannel(String deviceChannel) { this.deviceChannel = deviceChannel; }

    public String getCardholderName() { return cardholderName; }
    public void setCardholderName(String cardholderName) { this.cardholderName = cardholderName; }

    public String getCardholderEmail() { return cardholderEmail; }
    public void setCardholderEmail(String cardholderEmail) { this.cardholderEmail = cardholderEmail; }

    public String getCustomerIp() { return customerIp; }
    public void setCustomerIp(String customerIp) { this.customerIp = customerIp; }
}
