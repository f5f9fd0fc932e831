/*
 * Carries the fields of an order request, with Bean Validation limits on each field. The plan id,
 * redirect URL, card holder name and email, and customer IP must be non-blank. Every string is
 * capped at 255 characters, except the coupon code, which is capped at 20.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class DraritoOrderRequest {

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String token;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String subscriptionPlanId;
    /**
     * A 21-character coupon code fails this check; null passes.
     */
    @Size(max = 20, message = "Maximum length of {fieldName} is {max} characters")
    private String couponCode;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String redirectUrl;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String cardHolderName;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String cardHolderEmail;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String customerIp;
}
