/*
 * Describes one sort option, with a required title of at most 64 characters, numeric field and
 * type codes, and two optional default flags.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class SortFieldRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;
    /**
     * These are primitive ints, so an absent value reads as 0 rather than null.
     */
    private int field;
    private int type;
    private Boolean isSortFieldDefault;
    private Boolean isAcsDefault;
}
