/*
 * Applies one discount value to a set of subscription ids; validation demands a discount that is
 * present and within 1 to 100, and at least one id.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SubscriptionDiscountRequest {
    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 100, message = "{fieldName} max is {value}")
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Integer discount;
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    List<String> subscriptionIds;
}
