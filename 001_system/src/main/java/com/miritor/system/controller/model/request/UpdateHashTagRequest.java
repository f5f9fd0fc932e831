package com.miritor.system.controller.model.request;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * Both fields are optional: a null or blank value keeps the name, a null ordinal keeps the order.
 */
@Data
public class UpdateHashTagRequest {
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String value;
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer ordinalNumber;
}
