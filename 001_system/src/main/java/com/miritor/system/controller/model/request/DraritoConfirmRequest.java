package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class DraritoConfirmRequest {
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String orderId;
    @Size(max = 20, message = "Maximum length of {fieldName} is {max} characters")
    private String couponCode;
}
