/*
 * Request body carrying the new email address for an email change.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ChangeEmailRequest {

    /**
     * Rejects null, empty or whitespace-only values, and anything over 225 characters. It does not
     * check the address format.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 225, message = "Maximum length of {fieldName} is {max} characters")
    private String newEmail;
}
