/*
 * Describes one content parameter with a required title of at most 64 characters, plus display
 * settings.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ContentParamRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;
    /**
     * The primitive ints default to 0 when omitted, while the two Boolean flags may stay null.
     */
    private int field;
    private int size;
    private Boolean hasBox;
    private Boolean isShowLabel;
}
