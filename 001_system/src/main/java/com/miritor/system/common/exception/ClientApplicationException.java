package com.miritor.system.common.exception;

import com.miritor.system.controller.response.APIStatus;

/**
 * Error of the partner (client) API; answered with HTTP 400/500 instead of 200.
 */
public class ClientApplicationException extends RuntimeException {

    private final APIStatus apiStatus;

    public ClientApplicationException(APIStatus apiStatus, String message) {
        super(message);
        this.apiStatus = apiStatus;
    }

    public APIStatus getApiStatus() {
        return apiStatus;
    }
}
