package com.miritor.system.common.exception;

import com.miritor.system.controller.response.APIStatus;

/**
 * Business error carrying an APIStatus; without an explicit message the status description is used.
 */
public class ApplicationException extends RuntimeException {

    private final APIStatus apiStatus;

    public ApplicationException(APIStatus apiStatus) {
        this(apiStatus, apiStatus.getDescription());
    }

    public ApplicationException(APIStatus apiStatus, String message) {
        super(message);
        this.apiStatus = apiStatus;
    }

    public APIStatus getApiStatus() {
        return apiStatus;
    }
}
