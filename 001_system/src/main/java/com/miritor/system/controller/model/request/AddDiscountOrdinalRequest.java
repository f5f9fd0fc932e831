/*
 * Request body pairing a percentage discount with an ordinal position. @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.miritor.system.controller.model.request;

import lombok.Data;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

@Data
public class AddDiscountOrdinalRequest {
    /**
     * Required, 1 to 100 inclusive: 0 and 101 are both rejected.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Max(value = 100, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer discount;

    /**
     * Required and at least 2, so ordinal 1 can never be set through this request.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Max(value = 9999999, message = "{fieldName} max is {value}")
    @Min(value = 2, message = "{fieldName} min is {value}")
    private Integer ordinal;
}
