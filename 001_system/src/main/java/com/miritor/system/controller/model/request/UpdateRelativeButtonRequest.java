/*
 * Request body identifying a button by id, with an action type and a label of at most 64
 * characters.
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
public class UpdateRelativeButtonRequest {

    /**
     * The id and action type are unconstrained and may be null.
     */
    private Long buttonId;

    private Integer actionType;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;
}
