/*
 * Holds one email string.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CopyServiceAdminRequest {
    /**
     * Null, empty or whitespace-only values fail, as do values longer than 255 characters.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailUser;
}
