/*
 * Holds a social sign-in payload; Bean Validation rejects it if the authorize code, redirect URL
 * or domain is null, empty or whitespace-only.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SocialLoginRequest {
    private boolean keepLogin;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String authorizeCode;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String redirectUrl;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String domain;
    /**
     * Defaults to an empty string when the input leaves it unset.
     */
    private String path = "";
    private Boolean isAcceptTermsAndCondition;
    private Boolean isSubscribeMail;
}
