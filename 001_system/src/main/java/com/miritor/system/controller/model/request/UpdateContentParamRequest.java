/*
 * Carries an update to a content parameter: a title of at most 64 characters, two numbers and two
 * display flags.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.Size;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateContentParamRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    /**
     * This is a primitive int, so a missing key leaves 0 rather than null.
     */
    private int field;

    private int size;

    private Boolean hasBox;

    private Boolean isShowLabel;
}
