/*
 * Request body for one sort field: a title, a field code and two optional default flags.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class UpdateSortFieldRequest {
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String title;

    /**
     * A primitive int, so an absent value reads as 0.
     */
    private int field;

    /**
     * Boxed Booleans, so an absent flag stays null rather than false.
     */
    private Boolean isSortFieldDefault;

    private Boolean isAcsDefault;
}
