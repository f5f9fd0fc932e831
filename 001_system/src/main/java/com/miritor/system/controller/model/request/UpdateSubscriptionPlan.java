/*
 * Request body for editing a subscription plan: content groups, name, price, billing duration and
 * day, term, free terms, renewal notice, visibility and discounts. Every constrained field is
 * boxed, and Bean Validation skips null for these constraints, so a null field passes. Only
 * present values are range-checked.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.SubscriptionTerm;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class UpdateSubscriptionPlan {
    private List<Long> contentGroupIds;

    /**
     * The name limit is 225 characters, not the 64 used elsewhere.
     */
    @Size(max = 225, message = "Maximum length of {fieldName} is {max} characters")
    private String name;

    /**
     * A price of 0.5 fails the minimum and 1000000000 fails the maximum; null passes.
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 999999999, message = "{fieldName} max is {value}")
    private Double price;

    private Integer durationType;

    private List<String> subscriptionIds;

    private Integer discount;

    @Valid
    List<SubscriptionDiscountRequest> subscriptionDiscounts;

    /**
     * Accepted range is 1 to 365 inclusive.
     */
    @Max(value = 365, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer duration;

    /**
     * Capped at 28, so the chosen day exists in every month, February included.
     */
    @Max(value = 28, message = "{fieldName} max is {value}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer dayOfMonth;

    private SubscriptionTerm subscriptionTerm;

    /**
     * Zero is allowed here, unlike the duration, which starts at 1.
     */
    @Min(value = 0, message = "{fieldName} min is {value}")
    @Max(value = 365, message = "{fieldName} max is {value}")
    private Integer numberFreeTerm;

    /**
     * There is a lower bound of 1 but no upper bound.
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer notifyBeforeRenewal;

    private Boolean isShowPublic;

    private String description;
}
