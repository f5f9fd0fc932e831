/*
 * Carries a tab's colours for its active and inactive states and a font size for an update. All
 * fields are strings or wrappers, so a field left out of the request stays null, and @Size and
 * @Min accept null as valid.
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
@Getter
@Setter
public class UpdateTabSettingRequest {
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;
    /**
     * Zero passes and -1 fails; a null font size is not checked at all.
     */
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String colorInactive;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColorInactive;
}
