/*
 * Identifies a single client by API key, email-or-username and service id, all three required to
 * be non-blank when the object is validated; it holds no other data.
 */
package com.miritor.system.controller.model.client_request;

import javax.validation.constraints.NotBlank;

public class ClientRequest {
    /**
     * Each field uses the same NotBlank rule and message, so a missing value reports 'null' and a
     * blank or whitespace-only one reports 'empty'.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String bookendApiKey;
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String emailOrUsername;
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String serviceId;
    
    public String getBookendApiKey() {
        return this.bookendApiKey;
    }
    
    public String getEmailOrUsername() {
        return this.emailOrUsername;
    }
    
    public String getServiceId() {
        return this.serviceId;
    }
    
    public void setBookendApiKey(final String bookendApiKey) {
        this.bookendApiKey = bookendApiKey;
    }
    
    public void setEmailOrUsername(final String emailOrUsername) {
        this.emailOrUsername = emailOrUsername;
    }
    
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }
    
    /**
     * The argument order differs from the create request: emailOrUsername comes before serviceId
     * here. Because both are Strings, a mixed-up call still compiles.
     */
    public ClientRequest(final String bookendApiKey, final String emailOrUsername, final String serviceId) {
        this.bookendApiKey = bookendApiKey;
        this.emailOrUsername = emailOrUsername;
        this.serviceId = serviceId;
    }
    
    public ClientRequest() {
        
    }
}
