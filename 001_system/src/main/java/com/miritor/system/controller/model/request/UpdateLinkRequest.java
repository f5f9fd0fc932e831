/*
 * Request body for one link's type, position, colour, URL, label and font size, with length limits
 * only on the string fields.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class UpdateLinkRequest {
    /**
     * Type and position have no constraints, so any integer or null is accepted.
     */
    private Integer typeLink;

    private Integer positionLink;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    /**
     * URLs get 255 characters, while colour and label are held to 64.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String url;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;
}
