package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class AddHashTagRequest {
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String value;
}
