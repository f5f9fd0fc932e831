/*
 * Carries a subscription plan's details out to API callers, with pricing, discount, term, coupon,
 * card and gateway data. One constructor builds it from a SubscriptionPlan entity plus its content
 * groups, and copies only the plan's own columns. Discounts, coupon, card, tax, net amount,
 * registration flag and yearly cost stay at their defaults until the caller sets them. The plan's
 * reference code is copied only for service admins. Jackson's NON_NULL rule on that field then
 * drops the key from JSON for other callers. A no-argument constructor and an all-arguments
 * constructor allow building the object field by field instead.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionDiscountType;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.payment_gateway.gakken_id.CardRes;

import java.util.Date;
import java.util.List;

public class SubscriptionPlanResponse {
    private String id;
    private Long companyId;
    private String name;
    private int duration;
    private double price;
    /**
     * Starts at 0.0, and the entity constructor leaves it alone, so a plan built from the entity
     * reports no discount until setDiscountPrice or the all-arguments constructor gives it a
     * value.
     */
    private double discountPrice = 0.0;
    private int status;
    protected Date createdDate;
    protected Date updatedDate;
    private int durationType;
    private List<SubscriptionContentGroup> subscriptionContentGroups;
    private List<SubscriptionPlanDiscountResponse> subscriptionDiscounts;
    private List<String> subscriptionIds;
    private Integer discount;
    private SubscriptionDiscountType subscriptionDiscountType;
    private String nameSubscription;
    private String imageName;
    private int numberFreeTerm;
    private SubscriptionTerm subscriptionTerm;
    /**
     * Jackson leaves this key out of the JSON when it is null. The entity constructor never sets
     * it, so the key appears only after a caller uses setIsRegistered.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean isRegistered;
    private Integer dayOfMonth;
    private int notifyBeforeRenewal;
    private Boolean isShowPublic;
    private String itemId;
    private CardRes cardInfo;
    private double tax;
    private double netAmount;
    private String description;
    /**
     * Jackson omits this key when it is null, which happens for every non-admin response built by
     * the entity constructor, so those callers never see a reference-code key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String subscriptionPlanRefCode;
    private CouponResponse couponResponse;
    private PaymentGateway paymentGateway;
    private double costForOneYear;

    /**
     * Copies the plan's scalar columns, dates, image, term and visibility from the entity, and
     * takes the content groups as given. A null subscriptionPlan throws NullPointerException on
     * the first getter. Fields the entity does not supply, such as discounts, coupon, card info,
     * tax and net amount, stay null or zero here.
     */
    public SubscriptionPlanResponse(SubscriptionPlan subscriptionPlan, List<SubscriptionContentGroup> subscriptionContentGroups,
       boolean isServiceAdmin) {
        this.id = subscriptionPlan.getId();
        this.companyId = subscriptionPlan.getCompanyId();
        this.name = subscriptionPlan.getName();
        this.price = subscriptionPlan.getPrice();
        this.status = subscriptionPlan.getStatus();
        this.durationType = subscriptionPlan.getDurationType();
        this.createdDate = subscriptionPlan.getCreatedDate();
        this.updatedDate = subscriptionPlan.getUpdatedDate();
        // The list is stored by reference, not copied, so later changes to the caller's list show
        // up in this response.
        this.subscriptionContentGroups = subscriptionContentGroups;
        this.imageName = subscriptionPlan.getImageName();
        this.duration = subscriptionPlan.getDuration();
        this.numberFreeTerm = subscriptionPlan.getNumberFreeTerm();
        this.subscriptionTerm = subscriptionPlan.getSubscriptionTerm();
        // Boxed Integer, so a plan with no day of month set passes null straight through.
        this.dayOfMonth = subscriptionPlan.getDayOfMonth();
        this.notifyBeforeRenewal = subscriptionPlan.getNotifyBeforeRenewal();
        this.isShowPublic = subscriptionPlan.isShowPublic();
        this.itemId = subscriptionPlan.getItemId();
        this.description = subscriptionPlan.getDescription();
        // For example, isServiceAdmin = false leaves subscriptionPlanRefCode null, and the
        // NON_NULL rule above then drops the key from the serialized response. With true, the
        // entity's code is copied and sent.
        if (isServiceAdmin) {
            this.subscriptionPlanRefCode = subscriptionPlan.getSubscriptionPlanRefCode();
        }
    }

    public String getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Returns 0.0 unless a setter or the all-arguments constructor has filled it. A zero here
     * cannot tell "no discount" apart from "discount not computed".
     */
    public double getDiscountPrice() {
        return discountPrice;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public int getDurationType() {
        return durationType;
    }

    public List<SubscriptionContentGroup> getSubscriptionContentGroups() {
        return subscriptionContentGroups;
    }

    public List<SubscriptionPlanDiscountResponse> getSubscriptionDiscounts() {
        return subscriptionDiscounts;
    }

    public List<String> getSubscriptionIds() {
        return subscriptionIds;
    }

    public Integer getDiscount() {
        return discount;
    }

    public SubscriptionDiscountType getSubscriptionDiscountType() {
        return subscriptionDiscountType;
    }

    public String getNameSubscription() {
        return nameSubscription;
    }

    public String getImageName() {
        return imageName;
    }

    public int getNumberFreeTerm() {
        return numberFreeTerm;
    }

    public SubscriptionTerm getSubscriptionTerm() {
        return subscriptionTerm;
    }

    /**
     * May be null, and is null for any response built by the entity constructor unless
     * setIsRegistered has been called.
     */
    public Boolean getIsRegistered() {
        return isRegistered;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public int getNotifyBeforeRenewal() {
        return notifyBeforeRenewal;
    }

    public Boolean getIsShowPublic() {
        return isShowPublic;
    }

    public String getItemId() {
        return itemId;
    }

    public CardRes getCardInfo() {
        return cardInfo;
    }

    public double getTax() {
        return tax;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null for non-admin responses built by the entity constructor, so callers must handle a
     * missing value.
     */
    public String getSubscriptionPlanRefCode() {
        return subscriptionPlanRefCode;
    }

    public CouponResponse getCouponResponse() {
        return couponResponse;
    }

    public PaymentGateway getPaymentGateway() {
        return paymentGateway;
    }

    public double getCostForOneYear() {
        return costForOneYear;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public void setDiscountPrice(final double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(final Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setDurationType(final int durationType) {
        this.durationType = durationType;
    }

    public void setSubscriptionContentGroups(final List<SubscriptionContentGroup> subscriptionContentGroups) {
        this.subscriptionContentGroups = subscriptionContentGroups;
    }

    public void setSubscriptionDiscounts(final List<SubscriptionPlanDiscountResponse> subscriptionDiscounts) {
        this.subscriptionDiscounts = subscriptionDiscounts;
    }

    public void setSubscriptionIds(final List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
    }

    public void setDiscount(final Integer discount) {
        this.discount = discount;
    }

    public void setSubscriptionDiscountType(final SubscriptionDiscountType subscriptionDiscountType) {
        this.subscriptionDiscountType = subscriptionDiscountType;
    }

    public void setNameSubscription(final String nameSubscription) {
        this.nameSubscription = nameSubscription;
    }

    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }

    public void setNumberFreeTerm(final int numberFreeTerm) {
        this.numberFreeTerm = numberFreeTerm;
    }

    public void setSubscriptionTerm(final SubscriptionTerm subscriptionTerm) {
        this.subscriptionTerm = subscriptionTerm;
    }

    /**
     * Passing null takes the key back out of the JSON because of the NON_NULL rule on the field.
     */
    public void setIsRegistered(final Boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public void setDayOfMonth(final Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setNotifyBeforeRenewal(final int notifyBeforeRenewal) {
        this.notifyBeforeRenewal = notifyBeforeRenewal;
    }

    public void setIsShowPublic(final Boolean isShowPublic) {
        this.isShowPublic = isShowPublic;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public void setCardInfo(final CardRes cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setTax(final double tax) {
        this.tax = tax;
    }

    public void setNetAmount(final double netAmount) {
        this.netAmount = netAmount;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Sets the code with no admin check, so any caller using this setter must apply the
     * isServiceAdmin rule itself to keep the code hidden from other users.
     */
    public void setSubscriptionPlanRefCode(final String subscriptionPlanRefCode) {
        this.subscriptionPlanRefCode = subscriptionPlanRefCode;
    }

    public void setCouponResponse(final CouponResponse couponResponse) {
        this.couponResponse = couponResponse;
    }

    public void setPaymentGateway(final PaymentGateway paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public void setCostForOneYear(final double costForOneYear) {
        this.costForOneYear = costForOneYear;
    }

    /**
     * Assigns every field straight from its argument, with no defaults and no admin gating.
     * Whatever subscriptionPlanRefCode is passed is kept, and discountPrice takes the given value
     * instead of 0.0.
     */
    public SubscriptionPlanResponse(final String id, final Long companyId, final String name, final int duration,
        final double price, final double discountPrice, final int status, final Date createdDate,
        final Date updatedDate, final int durationType, final List<SubscriptionContentGroup> subscriptionContentGroups,
        final List<SubscriptionPlanDiscountResponse> subscriptionDiscounts, final List<String> subscriptionIds,
        final Integer discount, final SubscriptionDiscountType subscriptionDiscountType, final String nameSubscription,
        final String imageName, final int numberFreeTerm, final SubscriptionTerm subscriptionTerm,
        final Boolean isRegistered, final Integer dayOfMonth, final int notifyBeforeRenewal,
        final Boolean isShowPublic, final String itemId, final CardRes cardInfo, final double tax,
        final double netAmount, final String description, final String subscriptionPlanRefCode,
        final CouponResponse couponResponse, final PaymentGateway paymentGateway, final double costForOneYear) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.duration = duration;
        this.price = price;
        this.discountPrice = discountPrice;
        this.status = status;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.durationType = durationType;
        this.subscriptionContentGroups = subscriptionContentGroups;
        this.subscriptionDiscounts = subscriptionDiscounts;
        this.subscriptionIds = subscriptionIds;
        this.discount = discount;
        this.subscriptionDiscountType = subscriptionDiscountType;
        this.nameSubscription = nameSubscription;
        this.imageName = imageName;
        this.numberFreeTerm = numberFreeTerm;
        this.subscriptionTerm = subscriptionTerm;
        this.isRegistered = isRegistered;
        this.dayOfMonth = dayOfMonth;
        this.notifyBeforeRenewal = notifyBeforeRenewal;
        this.isShowPublic = isShowPublic;
        this.itemId = itemId;
        this.cardInfo = cardInfo;
        this.tax = tax;
        this.netAmount = netAmount;
        this.description = description;
        this.subscriptionPlanRefCode = subscriptionPlanRefCode;
        this.couponResponse = couponResponse;
        this.paymentGateway = paymentGateway;
        this.costForOneYear = costForOneYear;
    }

    /**
     * Leaves every field at the Java default, with discountPrice at its 0.0 initializer, so all
     * values must come through the setters.
     */
    public SubscriptionPlanResponse() {
    }
}
