/*
 * Carries new titles for the email and password fields of the login form, each limited to 64
 * characters and left unchecked when null.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.Size;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateCustomLoginRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String titleOfEmailField;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String titleOfPasswordField;
}
