/*
 * Holds a numeric status and its description. It carries no XML annotations, unlike
 * UpdateContentInfo, which maps the same two values from XML as Strings. The declared no-argument
 * constructor leaves status at 0.
 */
package com.miritor.system.bookend.api.model;

public class UpdateContentIF {

    private int status;
    private String statusDescription;


    public int getStatus() {
        return status;
    }
    public String getStatusDescription() {
        return statusDescription;
    }
    public void setStatus(final int status) {
        this.status = status;
    }
    public void setStatusDescription(final String statusDescription) {
        this.statusDescription = statusDescription;
    }
    public UpdateContentIF() {
    }
    public UpdateContentIF(final int status, final String statusDescription) {
        super();
        this.status = status;
        this.statusDescription = statusDescription;
    }

}
