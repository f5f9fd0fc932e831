/*
 * Request body with optional hash tag display settings: a font size and four colour or background
 * strings, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class UpdateHashTagSettingRequest {
    @Min(value = 0, message = "{fieldName} min is {value}")
    private Integer fontSize;

    /**
     * Null passes; a non-null value over 64 characters fails validation.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String selectedBackground;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String deselectedBackground;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String selectedTextColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String deselectedTextColor;
}
