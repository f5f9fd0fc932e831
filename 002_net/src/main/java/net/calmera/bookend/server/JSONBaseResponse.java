/*
 * Holds the Status code and StatusDescription message of a basic JSON response; the field names
 * keep the capitalisation of the JSON keys.
 */
package net.calmera.bookend.server;

public class JSONBaseResponse {
    /**
     * {"Status":<201/200/500/202>, "StatusDescription":"<error message>"} *
     */
    public Integer Status;
    public String StatusDescription;

    @Override
    public String toString() {
        return "JSONBaseResponse [Status=" + Status + ", SstatusDescription=" + StatusDescription + "]";
    }
}
