/*
 * Names a content group, which is required and at most 64 characters, with an optional load
 * action.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.util.Constant;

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
public class ContentGroupRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;
    /**
     * Has no constraint, so it may be null when the client omits it; its values come from the enum
     * in Constant.
     */
    private Constant.LoadContentActionType loadContentActionType;
}
