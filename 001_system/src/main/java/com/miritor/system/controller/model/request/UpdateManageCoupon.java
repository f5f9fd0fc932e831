/*
 * Request body for updating a coupon. It is bound from JSON by Jackson and checked with bean
 * validation annotations, apart from subscriptionPlanIds, expiredDate, couponType and isUnlimited,
 * which carry none. Each constraint accepts null, so an omitted field passes validation. The class
 * holds only data, with plain accessors and two constructors.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

public class UpdateManageCoupon {
    private List<String> subscriptionPlanIds;
    /**
     * The two Size rules together allow only a name of exactly 6 characters when one is given:
     * "ABC123" passes, while "ABC12" breaks the min rule and "ABC1234" breaks the max rule.
     */
    @Size.List({
            @Size(max = 6, message = "Maximum length of {fieldName} is {max} characters"),
            @Size(min = 6, message = "Maximum length of {fieldName} is {max} characters"),
    })
    private String name;
    /**
     * Kept as raw text; no date format is checked in this class.
     */
    private String expiredDate;
    /**
     * Accepted range is 0 through 999999999 inclusive.
     */
    @Min(value = 0, message = "{fieldName} min is {value}")
    @Max(value = 999999999, message = "{fieldName} max is {value}")
    private Integer numberOfUsages;
    /**
     * No constraint is declared, so any integer value is accepted here.
     */
    private Integer couponType;
    /**
     * Bounded to 0 through 100 inclusive, so 100 passes and 101 fails.
     */
    @Max(value = 100, message = "{fieldName} max is {value}")
    @Min(value = 0, message = "{fieldName} max is {value}")
    private Integer percentage;
    /**
     * Bounded to 0 through 999999999, using the same upper limit as numberOfUsages.
     */
    @Max(value = 999999999, message = "{fieldName} max is {value}")
    @Min(value = 0, message = "{fieldName} max is {value}")
    private Double currency;
    /**
     * The explicit JSON name is needed because Jackson would otherwise derive "isUnlimited" from
     * the getIsUnlimited and setIsUnlimited accessors, so a client key of is_unlimited would not
     * bind.
     */
    @JsonProperty("is_unlimited")
    private Boolean isUnlimited;

    public List<String> getSubscriptionPlanIds() {
        return this.subscriptionPlanIds;
    }

    public String getName() {
        return this.name;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    public Integer getNumberOfUsages() {
        return this.numberOfUsages;
    }

    public Integer getCouponType() {
        return this.couponType;
    }

    public Integer getPercentage() {
        return this.percentage;
    }

    public Double getCurrency() {
        return this.currency;
    }

    public Boolean getIsUnlimited() {
        return this.isUnlimited;
    }

    public void setSubscriptionPlanIds(final List<String> subscriptionPlanIds) {
        this.subscriptionPlanIds = subscriptionPlanIds;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setExpiredDate(final String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setNumberOfUsages(final Integer numberOfUsages) {
        this.numberOfUsages = numberOfUsages;
    }

    public void setCouponType(final Integer couponType) {
        this.couponType = couponType;
    }

    public void setPercentage(final Integer percentage) {
        this.percentage = percentage;
    }

    public void setCurrency(final Double currency) {
        this.currency = currency;
    }

    /**
     * Repeats the field's JSON name on the setter so that deserialization binds is_unlimited
     * through this method.
     */
    @JsonProperty("is_unlimited")
    public void setIsUnlimited(final Boolean isUnlimited) {
        this.isUnlimited = isUnlimited;
    }

    /**
     * No-argument constructor that Jackson uses to create the object before calling the setters.
     */
    public UpdateManageCoupon() {
    }

    /**
     * Sets every field in declaration order, without running any of the validation constraints.
     */
    public UpdateManageCoupon(final List<String> subscriptionPlanIds, final String name, final String expiredDate, final Integer numberOfUsages, final Integer couponType, final Integer percentage, final Double currency, final Boolean isUnlimited) {
        this.subscriptionPlanIds = subscriptionPlanIds;
        this.name = name;
        this.expiredDate = expiredDate;
        this.numberOfUsages = numberOfUsages;
        this.couponType = couponType;
        this.percentage = percentage;
        this.currency = currency;
        this.isUnlimited = isUnlimited;
    }
}
