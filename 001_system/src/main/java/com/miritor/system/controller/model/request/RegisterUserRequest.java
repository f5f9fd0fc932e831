package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * Self sign-up of an end user. email holds the e-mail or the username, by the service's account type.
 */
@Data
public class RegisterUserRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String domain;
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String path;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String email;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String fullName;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String passwordHash;
}
