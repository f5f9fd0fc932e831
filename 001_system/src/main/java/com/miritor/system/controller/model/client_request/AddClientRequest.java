/*
 * Carries the fields needed to create a client record, with Bean Validation annotations that take
 * effect when a validator checks the object. The API key, service id, group reference and
 * email-or-username must be non-blank. The name, password hash and five generic parameters are
 * optional but length-capped, and the three subscription fields carry no constraint at all.
 * Instances are built either through the all-arguments constructor or empty through the
 * no-argument constructor followed by setters, and both paths end in the same field state.
 */
package com.miritor.system.controller.model.client_request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

public class AddClientRequest {
    /**
     * NotBlank rejects null, empty and whitespace-only strings. The EL expression in the message
     * picks the word, so null yields 'null', while both "" and "   " yield 'empty' because neither
     * is null.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String bookendApiKey;
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String serviceId;
    
    /**
     * The group reference is required when a client is created, so a request without one fails
     * before any field is used.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String groupIdRef;
    
    /**
     * Size treats null as valid, so fullName may be left out; a 65-character name fails, with
     * {max} filled in as 64.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String fullName;
    
    /**
     * Both constraints apply independently: "" passes Size (length 0) but fails NotBlank, while a
     * 256-character value passes NotBlank and fails only Size.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailOrUsername;
    
    /**
     * Only the length is checked, up to 255 characters; the value is held exactly as sent, and
     * null is allowed.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String passwordHash;
    
    /**
     * Each of the five parameters is free-form, optional, and capped separately at 255 characters.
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
     * No constraint applies to the subscription fields, so any string or null passes. The start
     * and end are kept as raw text and are neither parsed nor compared here, so an end earlier
     * than its start is not caught by this class.
     */
    private String subscriptionType;
    private String subscriptionStart;
    private String subscriptionEnd;
    
    public String getBookendApiKey() {
        return this.bookendApiKey;
    }
    
    public String getServiceId() {
        return this.serviceId;
    }
    
    public String getGroupIdRef() {
        return this.groupIdRef;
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
    
    public void setBookendApiKey(final String bookendApiKey) {
        this.bookendApiKey = bookendApiKey;
    }
    
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }
    
    public void setGroupIdRef(final String groupIdRef) {
        this.groupIdRef = groupIdRef;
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
     * Every parameter is a String, so swapping two arguments such as serviceId and groupIdRef
     * still compiles but stores each value in the wrong field. The constructor runs no validation
     * itself.
     */
    public AddClientRequest(final String bookendApiKey, final String serviceId, final String groupIdRef, final String fullName, final String emailOrUsername, final String passwordHash, final String param01, final String param02, final String param03, final String param04, final String param05, final String subscriptionType, final String subscriptionStart, final String subscriptionEnd) {
        this.bookendApiKey = bookendApiKey;
        this.serviceId = serviceId;
        this.groupIdRef = groupIdRef;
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
     * Leaves every field null, so an instance built this way fails the four NotBlank checks until
     * the required setters are called.
     */
    public AddClientRequest() {
        
    }
}
