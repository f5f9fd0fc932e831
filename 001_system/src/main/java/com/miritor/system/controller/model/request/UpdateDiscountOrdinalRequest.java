/*
 * Carries a discount percentage from 1 to 100 and an ordinal from 2 to 9999999, and @Data adds
 * equals, hashCode and toString to the accessors.
 */
package com.miritor.system.controller.model.request;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

@Getter
@Setter
@Data
public class UpdateDiscountOrdinalRequest {

    @Max(value = 100, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer discount;

    @Max(value = 9999999, message = "{fieldName} max is {value}")
    @Min(value = 2, message = "{fieldName} min is {value}")
    private Integer ordinal;
}
