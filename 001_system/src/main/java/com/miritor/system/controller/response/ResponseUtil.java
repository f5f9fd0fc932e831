package com.miritor.system.controller.response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class ResponseUtil {

    /** HTTP 200 with status OK and the given data. */
    public ResponseEntity<RestAPIResponse> successResponse(Object data) {
        return new ResponseEntity<>(new RestAPIResponse(APIStatus.OK, APIStatus.OK.getDescription(), data), HttpStatus.OK);
    }

    public ResponseEntity<RestAPIResponse> buildResponse(APIStatus apiStatus, String message, HttpStatus httpStatus) {
        return new ResponseEntity<>(new RestAPIResponse(apiStatus, message), httpStatus);
    }
}
