/*
 * Implements the coupon–subscription-plan link service as a Spring bean. Every method forwards its
 * arguments unchanged to one repository call and adds no checks, filtering or transaction handling
 * of its own. The results and exceptions callers see are the repository's.
 */
package com.miritor.system.service.coupon_subscription_plan;

import com.miritor.system.controller.model.reponse.CouponSubscriptionPlan;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.repository.CouponAndSubscriptionPlanRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponAndSubscriptionPlanServiceImpl implements CouponAndSubscriptionPlanService {

    /**
     * Field-injected repository; it stays null if the class is constructed directly instead of by
     * Spring.
     */
    @Autowired
    CouponAndSubscriptionPlanRepository couponAndSubscriptionPlanRepository;

    @Override
    public void saveAll(List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans) {
        // Spring Data saveAll inserts new entities and merges existing ones in a single call.
        couponAndSubscriptionPlanRepository.saveAll(couponAndSubscriptionPlans);
    }

    @Override
    public void deleteAll(List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans) {
        couponAndSubscriptionPlanRepository.deleteAll(couponAndSubscriptionPlans);
    }

    @Override
    public List<CouponAndSubscriptionPlan> getAllByManageCouponIdAndCompanyIdAndServiceAdminId(Long manageCouponId, Long companyId, Long serviceAdminId) {
        return couponAndSubscriptionPlanRepository.findAllByManageCouponIdAndCompanyIdAndServiceAdminId(manageCouponId, companyId, serviceAdminId);
    }

    @Override
    public List<CouponSubscriptionPlan> getCouponSubscriptionPlan(List<Long> ids, Long companyId, Long serviceAdminId) {
        return couponAndSubscriptionPlanRepository.getCouponSubscriptionPlan(ids, companyId, serviceAdminId);
    }

    @Override
    public List<CouponAndSubscriptionPlan> getAllByManageCouponIdAndSubscriptionPlanId(long manageCouponId, String subscriptionPlanId) {
        // manageCouponId is a primitive long, so a caller passing a null Long fails on unboxing
        // before the query runs.
        return couponAndSubscriptionPlanRepository.findAllByManageCouponIdAndSubscriptionPlanId(manageCouponId, subscriptionPlanId);
    }

    @Override
    public void deleteBySubscriptionPlanId(String subscriptionPlanId) {
        couponAndSubscriptionPlanRepository.deleteBySubscriptionPlanId(subscriptionPlanId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Passes the company and new service admin id straight through; the repository's update
        // decides which rows change.
        couponAndSubscriptionPlanRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        couponAndSubscriptionPlanRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        couponAndSubscriptionPlanRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }
}
