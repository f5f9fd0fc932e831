package com.miritor.system.controller.response;

/**
 * Envelope of every API answer: status code and message from APIStatus, plus the data.
 */
public class RestAPIResponse {

    private int status;
    private String message;
    private Object data;

    public RestAPIResponse() {
    }

    public RestAPIResponse(APIStatus apiStatus, String message) {
        this(apiStatus, message, null);
    }

    public RestAPIResponse(APIStatus apiStatus, String message, Object data) {
        this.status = apiStatus.getCode();
        this.message = message;
        this.data = data;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
