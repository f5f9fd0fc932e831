/*
 * Declares coupon-assignment operations that tie users to their subscription plans. They cover
 * save, delete, lookups by user and plan, bulk service admin reassignment and company-wide
 * removal. The implementation appends an ACTIVE or INACTIVE status constant on some calls, so
 * lookups that look alike differ in whether they pass a status.
 */
package com.miritor.system.service.user_coupon;

import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.entity.UserAndCoupon;

import java.util.List;

public interface UserAndCouponService {
    void save(UserAndCoupon userAndCoupon);

    void delete(UserAndCoupon userAndCoupon);

    /**
     * Returns a CouponResponse projection, not the UserAndCoupon entity that the First variant
     * below returns.
     */
    CouponResponse getByUserIdAndUserSubscriptionPlanId(long userId, long userSubscriptionPlanId);

    UserAndCoupon getFirstByUserIdAndUserSubscriptionPlanId(long userId, long userSubscriptionPlanId);

    List<CouponResponse> getAllByUserIdAndUserSubscriptionPlanIds(long userId, List<Long> userSubscriptionPlanIds);


    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<UserAndCoupon> getAllByUserSubscriptionPlanIdInAndCompanyIdAndServiceAdminId(List<Long> userAndSubscriptionPlanIds,Long companyId, Long serviceAdminId);

    List<UserAndCoupon> getAllByUserIdAndUserSubscriptionPlanId(Long userId, Long firstUserSubscriptionPlanId);

    List<UserAndCoupon> getAllByUserIdAndUserSubscriptionPlanIdIn(Long userId, List<Long> userSubscriptionPlanIds);

    List<UserAndCoupon> getByCouponNameIsNull();

    void saveAll(List<UserAndCoupon> userAndCoupons);
}
