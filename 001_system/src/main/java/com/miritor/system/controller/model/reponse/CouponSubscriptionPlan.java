/*
 * Pairs a coupon id with one subscription plan's id and name. It can be built from the two
 * entities, from raw values, or empty and then filled through Lombok setters.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.SubscriptionPlan;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponSubscriptionPlan {
    private Long manageCouponId;
    private String subscriptionPlanId;
    private String name;

    /**
     * Reads only the coupon's id and the plan's id and name, and keeps no reference to either
     * entity; a null argument throws NullPointerException.
     */
    public CouponSubscriptionPlan(ManageCoupon coupon , SubscriptionPlan subscriptionPlan){
        this.manageCouponId = coupon.getId();
        this.subscriptionPlanId = subscriptionPlan.getId();
        this.name = subscriptionPlan.getName();
    }

    public CouponSubscriptionPlan(Long manageCouponId, String subscriptionPlanId, String name) {
        this.manageCouponId = manageCouponId;
        this.subscriptionPlanId = subscriptionPlanId;
        this.name = name;
    }

    public CouponSubscriptionPlan() {
    }
}
