/*
 * Declares the data operations on links between managed coupons and subscription plans, scoped by
 * company and service admin: lookups, bulk save and delete, and bulk service admin reassignment or
 * removal per company.
 */
package com.miritor.system.service.coupon_subscription_plan;

import com.miritor.system.controller.model.reponse.CouponSubscriptionPlan;
import com.miritor.system.entity.CouponAndSubscriptionPlan;

import java.util.List;

public interface CouponAndSubscriptionPlanService {
    void saveAll(List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans);

    void deleteAll(List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans);

    List<CouponAndSubscriptionPlan> getAllByManageCouponIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * Unlike the other lookups, returns response-model rows for a list of coupon ids rather than
     * link entities.
     */
    List<CouponSubscriptionPlan> getCouponSubscriptionPlan(List<Long> ids, Long companyId, Long serviceAdminId);

    List<CouponAndSubscriptionPlan> getAllByManageCouponIdAndSubscriptionPlanId(long manageCouponId, String subscriptionPlanId);

    void deleteBySubscriptionPlanId(String subscriptionPlanId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

}
