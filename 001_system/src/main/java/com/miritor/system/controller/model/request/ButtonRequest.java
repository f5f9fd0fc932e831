/*
 * Request body describing a button's label, colours, hover colours, size and icon. Only the name
 * is required. Every other field may be null and is length- or range-checked only when present.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ButtonRequest {
    /**
     * Rejects null, empty or blank names, and names over 64 characters.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String borderColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String hoverBorderColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String hoverColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String hoverBackgroundColor;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer height;

    /**
     * Same rule as height: negative fails, null passes.
     */
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer width;

    /**
     * The icon allows up to 250 characters, longer than the 64-character colour fields.
     */
    @Size(max = 250, message = "Maximum length of {fieldName} is {max} characters")
    private String icon;

    /**
     * Has no constraint, so null is accepted alongside true and false.
     */
    private Boolean isShowIcon;
}
