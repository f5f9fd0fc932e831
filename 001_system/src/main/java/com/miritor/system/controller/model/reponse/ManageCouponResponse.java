/*
 * Carries one coupon to API clients as a flat copy of a ManageCoupon entity, together with the
 * CouponSubscriptionPlan list it applies to. The usual path is the two-argument constructor, which
 * reads each entity field once when the object is built. The no-argument constructor with setters,
 * and the all-fields constructor, let the object be built without an entity, for example by a JSON
 * mapper.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.entity.ManageCoupon;

import java.util.Date;
import java.util.List;

public class ManageCouponResponse {

    private Long id;

    private Long companyId;

    private String name;

    private String suffix;

    private Date expiredDate;

    /**
     * Boxed, so it can be null, while numberOfUsed is a primitive that starts at 0.
     */
    private Integer numberOfUsages;

    private int couponType;

    private Integer percentage;

    private Double currency;

    /**
     * The accessors are isUnlimited() and setUnlimited(), so bean-based tools such as Jackson see
     * the property as unlimited, not isUnlimited.
     */
    private boolean isUnlimited;

    private int status;

    private int numberOfUsed;

    /**
     * Written as a text string of year/month/day and 24-hour time, separated by slashes and
     * colons, instead of the mapper's default Date form.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    protected Date createdDate;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;

    /**
     * Has no access modifier, so it is package-private; JSON output reaches it through
     * getSubscriptionPlans.
     */
    List<CouponSubscriptionPlan> subscriptionPlans;

    /**
     * Copies each scalar field from the entity and stores the given plan list by reference, so the
     * caller's list and this response share one instance. A null manageCoupon throws
     * NullPointerException at the first getter call.
     */
    public ManageCouponResponse(ManageCoupon manageCoupon, List<CouponSubscriptionPlan> subscriptionPlans) {
        this.id = manageCoupon.getId();
        this.companyId = manageCoupon.getCompanyId();
        this.name = manageCoupon.getName();
        this.suffix = manageCoupon.getSuffix();
        this.expiredDate = manageCoupon.getExpiredDate();
        this.numberOfUsages = manageCoupon.getNumberOfUsages();
        this.couponType = manageCoupon.getCouponType();
        this.percentage = manageCoupon.getPercentage();
        this.currency = manageCoupon.getCurrency();
        this.isUnlimited = manageCoupon.isUnlimited();
        this.numberOfUsed = manageCoupon.getNumberOfUsed();
        this.status = manageCoupon.getStatus();
        this.createdDate = manageCoupon.getCreatedDate();
        this.updatedDate = manageCoupon.getUpdatedDate();
        this.subscriptionPlans = subscriptionPlans;
    }

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public Integer getNumberOfUsages() {
        return numberOfUsages;
    }

    public int getCouponType() {
        return couponType;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public Double getCurrency() {
        return currency;
    }

    public boolean isUnlimited() {
        return isUnlimited;
    }

    public int getStatus() {
        return status;
    }

    public int getNumberOfUsed() {
        return numberOfUsed;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public List<CouponSubscriptionPlan> getSubscriptionPlans() {
        return subscriptionPlans;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public void setExpiredDate(final Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setNumberOfUsages(final Integer numberOfUsages) {
        this.numberOfUsages = numberOfUsages;
    }

    public void setCouponType(final int couponType) {
        this.couponType = couponType;
    }

    public void setPercentage(final Integer percentage) {
        this.percentage = percentage;
    }

    public void setCurrency(final Double currency) {
        this.currency = currency;
    }

    public void setUnlimited(final boolean isUnlimited) {
        this.isUnlimited = isUnlimited;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setNumberOfUsed(final int numberOfUsed) {
        this.numberOfUsed = numberOfUsed;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(final Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setSubscriptionPlans(final List<CouponSubscriptionPlan> subscriptionPlans) {
        this.subscriptionPlans = subscriptionPlans;
    }

    /**
     * Lets frameworks create an empty instance and fill it through the setters; reference fields
     * start null, and primitives start at 0 or false.
     */
    public ManageCouponResponse() {
    }

    /**
     * Positional constructor: status and numberOfUsed are adjacent int arguments, so passing them
     * in swapped order still compiles.
     */
    public ManageCouponResponse(final Long id, final Long companyId, final String name, final String suffix, final Date expiredDate, final Integer numberOfUsages, final int couponType, final Integer percentage, final Double currency, final boolean isUnlimited, final int status, final int numberOfUsed, final Date createdDate, final Date updatedDate, final List<CouponSubscriptionPlan> subscriptionPlans) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.suffix = suffix;
        this.expiredDate = expiredDate;
        this.numberOfUsages = numberOfUsages;
        this.couponType = couponType;
        this.percentage = percentage;
        this.currency = currency;
        this.isUnlimited = isUnlimited;
        this.status = status;
        this.numberOfUsed = numberOfUsed;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.subscriptionPlans = subscriptionPlans;
    }
}
