/*
 * Request body defining a subscription plan. It links content groups and subscriptions, and sets
 * price, billing term, free terms and renewal notice. Nested discount entries are validated along
 * with the plan itself. Fields without @NotNull, such as duration and dayOfMonth, pass when null
 * and are range-checked only when present.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.SubscriptionTerm;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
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
public class AddSubscriptionPlan {
    /**
     * Rejects both null and an empty list.
     */
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<Long> contentGroupIds;

    /**
     * Rejects null, empty and whitespace-only names, and names longer than 225 characters.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 225, message = "Maximum length of {fieldName} is {max} characters")
    private String name;

    /**
     * A primitive double, so an omitted price is 0 and fails the minimum of 1.
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 999999999, message = "{fieldName} max is {value}")
    private double price;
    private Integer discount;

    private List<String> subscriptionIds;
    @Valid
    List<SubscriptionDiscountRequest> subscriptionDiscounts;
    /**
     * Optional. When given, it must be 1 to 365.
     */
    @Max(value = 365, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer duration;

    /**
     * Optional. When given, it must be 1 to 28.
     */
    @Max(value = 28, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer dayOfMonth;

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private SubscriptionTerm subscriptionTerm;

    /**
     * Required. 0 is allowed, and 365 is the upper bound.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Min(value = 0, message = "{fieldName} min is {value}")
    @Max(value = 365, message = "{fieldName} max is {value}")
    private Integer numberFreeTerm;

    /**
     * Required and at least 1, with no upper bound.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer notifyBeforeRenewal;

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isShowPublic;
    private String description;
}
