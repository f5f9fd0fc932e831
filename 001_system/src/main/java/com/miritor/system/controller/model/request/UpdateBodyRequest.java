/*
 * Holds a body background colour string, limited to 64 characters when given; a null value passes
 * validation.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateBodyRequest {
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;
}
