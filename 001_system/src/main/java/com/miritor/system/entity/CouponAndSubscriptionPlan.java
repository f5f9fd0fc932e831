/*
 * Maps one row of coupon_subscription_plan, linking a managed coupon id to a subscription plan id
 * within a company and service admin, so each row holds one coupon and plan pair. The plan id is
 * held as a String while the coupon id is a Long, so lookups must pass values of the matching
 * types. The accessors and the five-argument constructor copy values without checks. No unique
 * constraint on the pair is declared in this mapping.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "coupon_subscription_plan")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class CouponAndSubscriptionPlan extends AuditableDomain implements Serializable {
    /**
     * The database assigns this key on insert, so a new instance has a null id until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * company id
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * service_admin id
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * manage coupon id
     */
    @Column(name = "manage_coupon_id", nullable = false)
    private Long manageCouponId;

    /**
     * subscription plan id
     */
    @Column(name = "subscription_plan_id", nullable = false)
    private String subscriptionPlanId;

    /*
     * getter
     */
    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public Long getManageCouponId() {
        return manageCouponId;
    }

    public String getSubscriptionPlanId() {
        return subscriptionPlanId;
    }

    /*
     * setter
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setManageCouponId(final Long manageCouponId) {
        this.manageCouponId = manageCouponId;
    }

    public void setSubscriptionPlanId(final String subscriptionPlanId) {
        this.subscriptionPlanId = subscriptionPlanId;
    }

    /**
     * JPA needs this no-argument constructor to instantiate rows it loads.
     */
    public CouponAndSubscriptionPlan() {
        // constructor
    }

    /**
     * constructor
     *
     * @param id
     * @param companyId
     * @param serviceAdminId
     * @param manageCouponId
     * @param subscriptionPlanId
     */
    public CouponAndSubscriptionPlan(Long id, Long companyId, Long serviceAdminId, Long manageCouponId,
                                     String subscriptionPlanId) {
        // All four reference columns are NOT NULL with no declared default. A null companyId,
        // serviceAdminId, manageCouponId or subscriptionPlanId is accepted here, but the row fails
        // on save unless the database supplies a value.
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.manageCouponId = manageCouponId;
        this.subscriptionPlanId = subscriptionPlanId;
    }

}
