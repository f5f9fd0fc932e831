package com.miritor.system.config;

import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * A role refused by @PreAuthorize is answered ERR_FORBIDDEN (403), a missing session ERR_UNAUTHORIZED
 * (401), instead of falling into the catch-all handler's 500.
 */
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class AccessDeniedAdvice {

    /** @PreAuthorize reached without a session. */
    @ExceptionHandler(AuthenticationException.class)
    public ResponseEntity<RestAPIResponse> handleNoAuthentication(AuthenticationException ex) {
        return new ResponseEntity<>(new RestAPIResponse(APIStatus.ERR_UNAUTHORIZED, APIStatus.ERR_UNAUTHORIZED.getDescription()), HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(AccessDeniedException.class)
    public ResponseEntity<RestAPIResponse> handleAccessDenied(AccessDeniedException ex) {
        return new ResponseEntity<>(new RestAPIResponse(APIStatus.ERR_FORBIDDEN, APIStatus.ERR_FORBIDDEN.getDescription()), HttpStatus.FORBIDDEN);
    }
}
