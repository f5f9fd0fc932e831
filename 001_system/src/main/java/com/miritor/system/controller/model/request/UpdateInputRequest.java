/*
 * Request body for input field styling: a border colour string and two non-negative integers for
 * height and font size.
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
public class UpdateInputRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String borderColor;

    /**
     * Zero passes and negatives fail; null is not checked.
     */
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer height;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;
}
