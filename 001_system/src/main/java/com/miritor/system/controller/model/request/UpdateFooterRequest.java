package com.miritor.system.controller.model.request;

import com.miritor.system.common.util.Constant;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateFooterRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    /**
     * Allows 255 characters, more than the 64 allowed for the other strings in this class, so a
     * longer notice fits.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String copyRight;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundImage;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer positionInternal;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer positionExternal;

    private Constant.HorizontalLinkPosition horizontalLinkPosition;
}
