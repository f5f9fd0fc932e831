/*
 * Holds a status code, its description and a user id, read and written only through setters and
 * getters. With no constructor declared, the default one leaves status at 0 and both strings null.
 */
package com.miritor.system.bookend.api.model;

public class GetBookendUserIdResponse {

    private int status;
    private String statusDescription;
    private String userId;
    public void setStatus(final int status) {
        this.status = status;
    }
    public void setStatusDescription(final String statusDescription) {
        this.statusDescription = statusDescription;
    }
    public void setUserId(final String userId) {
        this.userId = userId;
    }
    public int getStatus() {
        return status;
    }
    public String getStatusDescription() {
        return statusDescription;
    }
    public String getUserId() {
        return userId;
    }


}
