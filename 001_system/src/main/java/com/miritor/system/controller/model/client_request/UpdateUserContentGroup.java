/*
 * Names a client by API key, service id and email-or-username and carries a list of subscriptions
 * to apply as its content groups. The three identifiers must be non-blank, and validation cascades
 * into the list's elements.
 */
package com.miritor.system.controller.model.client_request;

import com.miritor.system.controller.model.request.Subscription;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

public class UpdateUserContentGroup {
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String bookendApiKey;
     
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String serviceId;
    
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String emailOrUsername;
    
    /**
     * Valid makes the validator check each Subscription element against that type's own
     * constraints. A null or empty list has nothing to cascade into, so it passes.
     */
    @Valid
    private List<Subscription> contentGroups;
    
    public String getBookendApiKey() {
        return this.bookendApiKey;
    }
    
    public String getServiceId() {
        return this.serviceId;
    }
    
    public String getEmailOrUsername() {
        return this.emailOrUsername;
    }
    
    public List<Subscription> getContentGroups() {
        return this.contentGroups;
    }
    
    public void setBookendApiKey(final String bookendApiKey) {
        this.bookendApiKey = bookendApiKey;
    }
    
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }
    
    public void setEmailOrUsername(final String emailOrUsername) {
        this.emailOrUsername = emailOrUsername;
    }
    
    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show up
     * in this request, and the getter returns that same list.
     */
    public void setContentGroups(final List<Subscription> contentGroups) {
        this.contentGroups = contentGroups;
    }
    
    public UpdateUserContentGroup(final String bookendApiKey, final String serviceId, final String emailOrUsername, final List<Subscription> contentGroups) {
        this.bookendApiKey = bookendApiKey;
        this.serviceId = serviceId;
        this.emailOrUsername = emailOrUsername;
        this.contentGroups = contentGroups;
    }
    
    public UpdateUserContentGroup() {
        
    }
}
