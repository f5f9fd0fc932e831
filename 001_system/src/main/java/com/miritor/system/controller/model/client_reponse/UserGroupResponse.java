/*
 * Holds a user group's name and reference value for responses, filled from a UserGroup entity or
 * from two plain strings.
 */
package com.miritor.system.controller.model.client_reponse;

import com.miritor.system.entity.UserGroup;

public class UserGroupResponse {
    private String name;

    private String refId;

    public UserGroupResponse(UserGroup userGroup) {
        // The exposed refId takes the entity's refCode value.
        this.refId = userGroup.getRefCode();
        this.name = userGroup.getName();
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRefId(final String refId) {
        this.refId = refId;
    }

    public UserGroupResponse() {
    }

    public UserGroupResponse(final String name, final String refId) {
        this.name = name;
        this.refId = refId;
    }
}
