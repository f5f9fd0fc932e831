/*
 * Pairs a user's email or username with a list of content groups as a response body, set through
 * the constructor or the setters.
 */
package com.miritor.system.controller.model.client_reponse;

import com.miritor.system.controller.model.reponse.ContentGroupRe;

import java.util.List;

public class UserContentGroupResponse {
    private String emailOrUsername;

    /**
     * Has no access modifier, so it is package-private, unlike emailOrUsername; the constructor
     * keeps the given list reference as it is.
     */
    List<ContentGroupRe> contentGroups;

    public UserContentGroupResponse(String emailOrUsername, List<ContentGroupRe> contentGroups) {
        this.emailOrUsername = emailOrUsername;
        this.contentGroups = contentGroups;
    }

    public String getEmailOrUsername() {
        return emailOrUsername;
    }

    public List<ContentGroupRe> getContentGroups() {
        return contentGroups;
    }

    public void setEmailOrUsername(final String emailOrUsername) {
        this.emailOrUsername = emailOrUsername;
    }

    public void setContentGroups(final List<ContentGroupRe> contentGroups) {
        this.contentGroups = contentGroups;
    }

    public UserContentGroupResponse() {
    }
}
