/*
 * Request body with the header's background and text colour, each optional and capped at 64
 * characters when present.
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
public class UpdateHeaderRequest {

    /**
     * The same 64-character limit applies to both colours, so a null value passes.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;
}
