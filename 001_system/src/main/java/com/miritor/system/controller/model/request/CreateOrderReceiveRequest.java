/*
 * Order request with a required plan id, redirect URL and state, each up to 255 characters, and an
 * optional coupon code.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CreateOrderReceiveRequest {
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String subscriptionPlanId;

    /**
     * The only optional field: null passes, and a non-null code may be at most 20 characters.
     */
    @Size(max = 20, message = "Maximum length of {fieldName} is {max} characters")
    private String couponCode;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String redirectUrl;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String state;
}
