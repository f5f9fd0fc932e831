/*
 * Request body for creating a coupon tied to subscription plans. It carries a usage limit, a
 * coupon type, and both a percentage and a currency amount, each with its own range. Constraints
 * apply only when the object is validated.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AddManageCoupon {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<String> subscriptionPlanIds;

    /**
     * Together the two bounds allow exactly 6 characters: a 5- or 7-character name fails. A null
     * name passes, because size checks skip null.
     */
    @Size.List({
            @Size(max = 6, message = "Maximum length of {fieldName} is {max} characters"),
            @Size(min = 6, message = "Maximum length of {fieldName} is {max} characters")
    })
    private String name;
    private String expiredDate;

    /**
     * Optional. When present, it must be 0 to 999999999.
     */
    @Min(value = 0, message = "{fieldName} min is {value}")
    @Max(value = 999999999, message = "{fieldName} max is {value}")
    private Integer numberOfUsages;
    /**
     * A primitive, so it becomes 0 when the JSON omits it.
     */
    private int couponType;

    @Max(value = 100, message = "{fieldName} max is {value}")
    @Min(value = 0, message = "{fieldName} max is {value}")
    private int percentage;

    @Max(value = 999999999, message = "{fieldName} max is {value}")
    @Min(value = 0, message = "{fieldName} max is {value}")
    private double currency;

    /**
     * Bound to the JSON key is_unlimited instead of the name Jackson would derive from the
     * generated accessor.
     */
    @JsonProperty("is_unlimited")
    private boolean isUnlimited;
}
