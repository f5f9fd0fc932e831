package com.miritor.system.controller.model.client_reponse;

import com.miritor.system.entity.ContentGroup;

/**
 * A content group as the partner API shows it: refId is the group's refCode, which partners send
 * back as contentGroupIdRef.
 */
public class ContentGroupResponse {
    private String name;

    private String refId;

    public ContentGroupResponse(ContentGroup contentGroup) {
        this.refId = contentGroup.getRefCode();
        this.name = contentGroup.getName();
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

    public ContentGroupResponse() {
    }
}
