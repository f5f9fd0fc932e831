/*
 * Turns exceptions raised while serving API requests into RestAPIResponse bodies that carry an
 * APIStatus and a message. Spring sends each exception to the @ExceptionHandler here whose
 * declared type is nearest the thrown class, and the three overridden base-class hooks reshape
 * Spring MVC's own parameter, binding and body-parsing failures. Application and constraint
 * exceptions go through ResponseUtil.buildResponse with an HTTP status chosen here, while the
 * overrides keep the headers and status Spring hands them. Validation failures of both kinds are
 * flattened into one message string, one entry per violation, each ended by "; ".
 */
package com.miritor.system.controller.response;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.exception.ClientApplicationException;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Exception handler for {@link ApplicationException} and validation exceptions when validating input parameters of API operations.
 */
@ControllerAdvice
public class ValidationExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ValidationExceptionHandler.class);

    @Autowired
    private ResponseUtil responseUtil;

    @ExceptionHandler(ClientApplicationException.class)
    public ResponseEntity<RestAPIResponse> handleClientApplicationException(ClientApplicationException ex, WebRequest request) {
        ResponseEntity<RestAPIResponse> response;
        // Only an API status code of exactly 500 maps to HTTP 500; any other code, for example
        // 404, yields HTTP 400 with that same status and message in the body.
        if(ex.getApiStatus().getCode() == 500){
             response = responseUtil.buildResponse(ex.getApiStatus(), ex.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }else{
             response = responseUtil.buildResponse(ex.getApiStatus(), ex.getMessage(), HttpStatus.BAD_REQUEST);
        }
        return response;
    }

    /**
     * Unlike the client variant, the failure goes out with HTTP 200, so callers must read the
     * APIStatus in the body to see it; it is logged only at debug level.
     */
    @ExceptionHandler(ApplicationException.class)
    public ResponseEntity<RestAPIResponse> handleApplicationException(ApplicationException ex, WebRequest request) {
        log.debug("handleApplicationException", ex);
        return responseUtil.buildResponse(ex.getApiStatus(), ex.getMessage(), HttpStatus.OK);
    }

    /**
     * Keeps the status Spring passes and puts Spring's own message, which names the missing
     * parameter, under ERR_BAD_PARAMS.
     */
    @Override
    protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
        return new ResponseEntity<>(new RestAPIResponse(APIStatus.ERR_BAD_PARAMS, ex.getMessage()), headers, status);
    }

    /**
     * Catch-all for anything no closer handler here or in the base class matches; the stack trace
     * is logged at error level before any response is chosen.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<RestAPIResponse> handleUncatchException(Exception ex, WebRequest request) {
        log.error("handleUncatchException", ex);
        // getRootCauseMessage walks to the innermost cause, so a broken-pipe IOException wrapped
        // in other exceptions is still detected; then the client connection is closed and no
        // response entity is returned.
        if (StringUtils.containsIgnoreCase(ExceptionUtils.getRootCauseMessage(ex), "Broken pipe")) {
            return null;
        }
        // The real cause is not sent to the client, only a fixed text with HTTP 500.
        return responseUtil.buildResponse(APIStatus.ERR_INTERNAL_SERVER, "Please contact System SysAdmin to resolve problem", HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity<RestAPIResponse> handleConstraintViolationException(ConstraintViolationException ex) {
        // Regex for the literal placeholder {fieldName}; the brace is escaped because replaceFirst
        // treats its first argument as a pattern.
        final String FIELD_NAME_PATTERN = "\\{fieldName}";
        StringBuilder sb = new StringBuilder();
        Set<ConstraintViolation<?>> constraintViolations = ex.getConstraintViolations();
        // The set has no defined order, so the sequence of messages in the joined text can differ
        // between requests.
        for (ConstraintViolation<?> constraintViolation : constraintViolations) {
            String message = "";
            // A violation with a null message still adds a bare "; " separator.
            if (constraintViolation.getMessage() != null) {
                message = constraintViolation.getMessage();
                // The cast relies on Hibernate Validator's Path implementation; the leaf node is
                // the last path element, so for a path like save.arg0.email the name used is
                // email.
                String fieldName = ((PathImpl) constraintViolation.getPropertyPath()).getLeafNode().getName();
                message = message.replaceFirst(FIELD_NAME_PATTERN, fieldName);
            }
            sb.append(message).append("; ");
        }
        // The text keeps a trailing separator, e.g. "{fieldName} must not be blank" becomes "email
        // must not be blank; ", and is sent with HTTP 200.
        return responseUtil.buildResponse(APIStatus.ERR_BAD_PARAMS, sb.toString(), HttpStatus.OK);
    }

    @Override
    protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {

        final String FIELD_NAME_PATTERN = "\\{fieldName}";
        StringBuilder sb = new StringBuilder();
        // Only field errors are read; object-level errors in the binding result add nothing to the
        // message.
        List<FieldError> fieldErrors = ex.getBindingResult().getFieldErrors();
        for (FieldError fieldError : fieldErrors) {
            String message = "";
            if (fieldError.getDefaultMessage() != null) {
                message = fieldError.getDefaultMessage();
                // getField gives the full property path, so a nested field yields address.city
                // rather than the leaf name used for constraint violations.
                message = message.replaceFirst(FIELD_NAME_PATTERN, fieldError.getField());
            }
            sb.append(message).append("; ");
        }

        return new ResponseEntity<>(new RestAPIResponse(APIStatus.ERR_BAD_PARAMS, sb.toString()), headers, status);
    }

    @Override
    protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
        // The root-cause message of the unparsable body, typically from the JSON parser, goes to
        // the client as is.
        return new ResponseEntity<>(new RestAPIResponse(APIStatus.ERR_BAD_PARAMS, ExceptionUtils.getRootCauseMessage(ex)), headers, status);
    }

}
