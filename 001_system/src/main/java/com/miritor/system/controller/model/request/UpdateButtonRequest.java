/*
 * Styles a button: name, normal and hover colours for border, text and background, size, and an
 * optional icon. Every rule here skips null fields, so each may be left unset.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateButtonRequest {
    /**
     * Each of these text fields, the name and the six colours, accepts up to 64 characters.
     */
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
    /**
     * Height and width must be 0 or more when present; -1 fails.
     */
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer height;
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer width;
    /**
     * Icon allows up to 250 characters, more than the other strings.
     */
    @Size(max = 250, message = "Maximum length of {fieldName} is {max} characters")
    private String icon;
    private Boolean isShowIcon;
}
