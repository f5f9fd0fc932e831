/*
 * Carries the replacement values for an existing client, mirroring the create request's fields
 * with looser rules on two of them. The API key, service id and email-or-username must be
 * non-blank. The group reference becomes optional, and email-or-username has no length cap. Name,
 * password hash and the five parameters keep the same optional, length-capped rules, the
 * subscription fields stay unconstrained, and construction works the same way, through the
 * all-arguments constructor or an empty instance plus setters.
 */
package com.miritor.system.controller.model.client_request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

public class UpdateClientRequest {
    /**
     * Only Size applies here, and Size treats null as valid, so groupIdRef may be omitted
     * entirely. A value longer than 255 characters is the only kind rejected, for example one of
     * 256 characters.
     */
    @Size(max = 255, message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String groupIdRef;
    
    /**
     * The API key and service id stay mandatory on update; a null, empty or whitespace-only value
     * fails validation.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String bookendApiKey;
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String serviceId;
    
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String fullName;
    
    /**
     * A non-blank value is required, but unlike the create request no maximum length is declared,
     * so a value of any length passes validation.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String emailOrUsername;
    
    /**
     * Optional and limited to 255 characters, held exactly as sent; null passes.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String passwordHash;
    
    /**
     * The five parameters follow the create request's rule: each is optional and capped separately
     * at 255 characters.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param01;
    
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param02;
    
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param03;
    
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param04;
    
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param05;
    
    /**
     * Unconstrained, as in the create request: any string or null passes, and the dates are
     * neither parsed nor checked against each other.
     */
    private String subscriptionType;
    private String subscriptionStart;
    private String subscriptionEnd;
    
    public String getGroupIdRef() {
        return this.groupIdRef;
    }
    
    public String getBookendApiKey() {
        return this.bookendApiKey;
    }
    
    public String getServiceId() {
        return this.serviceId;
    }
    
    public String getFullName() {
        return this.fullName;
    }
    
    public String getEmailOrUsername() {
        return this.emailOrUsername;
    }
    
    public String getPasswordHash() {
        return this.passwordHash;
    }
    
    public String getParam01() {
        return this.param01;
    }
    
    public String getParam02() {
        return this.param02;
    }
    
    public String getParam03() {
        return this.param03;
    }
    
    public String getParam04() {
        return this.param04;
    }
    
    public String getParam05() {
        return this.param05;
    }

    public String getSubscriptionType() {
        return this.subscriptionType;
    }
    
    public String getSubscriptionStart() {
        return this.subscriptionStart;
    }
    
    public String getSubscriptionEnd() {
        return this.subscriptionEnd;
    }
    
    public void setGroupIdRef(final String groupIdRef) {
        this.groupIdRef = groupIdRef;
    }
    
    public void setBookendApiKey(final String bookendApiKey) {
        this.bookendApiKey = bookendApiKey;
    }
    
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }
    
    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }
    
    public void setEmailOrUsername(final String emailOrUsername) {
        this.emailOrUsername = emailOrUsername;
    }
    
    public void setPasswordHash(final String passwordHash) {
        this.passwordHash = passwordHash;
    }
    
    public void setParam01(final String param01) {
        this.param01 = param01;
    }
    
    public void setParam02(final String param02) {
        this.param02 = param02;
    }
    
    public void setParam03(final String param03) {
        this.param03 = param03;
    }
    
    public void setParam04(final String param04) {
        this.param04 = param04;
    }
    
    public void setParam05(final String param05) {
        this.param05 = param05;
    }
    
    public void setSubscriptionType(final String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
    
    public void setSubscriptionStart(final String subscriptionStart) {
        this.subscriptionStart = subscriptionStart;
    }
    
    public void setSubscriptionEnd(final String subscriptionEnd) {
        this.subscriptionEnd = subscriptionEnd;
    }
    
    /**
     * groupIdRef is the first parameter here but the third in the create request's constructor.
     * Since every parameter is a String, arguments copied between the two calls compile but land
     * in the wrong fields.
     */
    public UpdateClientRequest(final String groupIdRef, final String bookendApiKey, final String serviceId, final String fullName, final String emailOrUsername, final String passwordHash, final String param01, final String param02, final String param03, final String param04, final String param05, final String subscriptionType, final String subscriptionStart, final String subscriptionEnd) {
        this.groupIdRef = groupIdRef;
        this.bookendApiKey = bookendApiKey;
        this.serviceId = serviceId;
        this.fullName = fullName;
        this.emailOrUsername = emailOrUsername;
        this.passwordHash = passwordHash;
        this.param01 = param01;
        this.param02 = param02;
        this.param03 = param03;
        this.param04 = param04;
        this.param05 = param05;
        this.subscriptionType = subscriptionType;
        this.subscriptionStart = subscriptionStart;
        this.subscriptionEnd = subscriptionEnd;
    }
    
    /**
     * Every field starts null, so the three required fields fail validation until they are set.
     */
    public UpdateClientRequest() {
        
    }
}
