/*
 * Spring service that backs the coupon-assignment interface with UserAndCouponRepository, mostly
 * by direct delegation. Where a Constant.Status value is appended, this class chooses it and
 * callers cannot override it. The two single-coupon lookups, the multi-plan response lookup and
 * updateServiceAdminId pass ACTIVE, and the two delete methods pass INACTIVE. The remaining
 * finders receive only the caller's ids, so no status condition comes from this class.
 */
package com.miritor.system.service.user_coupon;

import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.entity.UserAndCoupon;
import com.miritor.system.repository.UserAndCouponRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserAndCouponServiceImpl implements UserAndCouponService {

    @Autowired
    UserAndCouponRepository userAndCouponRepository;

    @Override
    public void save(UserAndCoupon userAndCoupon) {
        userAndCouponRepository.save(userAndCoupon);
    }

    @Override
    public void delete(UserAndCoupon userAndCoupon) {
        userAndCouponRepository.delete(userAndCoupon);
    }

    @Override
    public CouponResponse getByUserIdAndUserSubscriptionPlanId(long userId, long userSubscriptionPlanId) {
        // The caller gives only the user and the plan; ACTIVE is appended as a third argument for
        // the repository query.
        return userAndCouponRepository.findByUserIdAndUserSubscriptionPlanId(userId, userSubscriptionPlanId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public UserAndCoupon getFirstByUserIdAndUserSubscriptionPlanId(long userId, long userSubscriptionPlanId) {
        return userAndCouponRepository.findFirstByUserIdAndUserSubscriptionPlanIdAndStatus(userId, userSubscriptionPlanId,  Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<CouponResponse> getAllByUserIdAndUserSubscriptionPlanIds(long userId, List<Long> userSubscriptionPlanIds) {
        return userAndCouponRepository.getAllByUserIdAndUserSubscriptionPlanIds(userId, userSubscriptionPlanIds, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Bulk reassignment for the whole company, with ACTIVE passed alongside the new service
        // admin id.
        userAndCouponRepository.updateServiceAdminId(companyId,serviceAdminId,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // Besides the company id, the repository call receives the INACTIVE status value, which
        // callers cannot choose.
        userAndCouponRepository.deleteByCompanyId(companyId, Constant.Status.INACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        userAndCouponRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId, Constant.Status.INACTIVE.getValue());

    }

    @Override
    public List<UserAndCoupon> getAllByUserSubscriptionPlanIdInAndCompanyIdAndServiceAdminId(List<Long> userAndSubscriptionPlanIds, Long companyId, Long serviceAdminId) {
        return userAndCouponRepository.findAllByUserSubscriptionPlanIdInAndCompanyIdAndServiceAdminId(userAndSubscriptionPlanIds, companyId, serviceAdminId);

    }

    @Override
    public List<UserAndCoupon> getAllByUserIdAndUserSubscriptionPlanId(Long userId, Long firstUserSubscriptionPlanId) {
        // Unlike getFirstByUserIdAndUserSubscriptionPlanId, this passes no status, so the result
        // is not narrowed to active rows here.
        return userAndCouponRepository.findAllByUserIdAndUserSubscriptionPlanId(userId, firstUserSubscriptionPlanId);
    }

    @Override
    public List<UserAndCoupon> getAllByUserIdAndUserSubscriptionPlanIdIn(Long userId, List<Long> userSubscriptionPlanIds) {
        return userAndCouponRepository.findAllByUserIdAndUserSubscriptionPlanIdIn(userId, userSubscriptionPlanIds);
    }

    @Override
    public List<UserAndCoupon> getByCouponNameIsNull() {
        // Selects assignments whose couponName is null, with no company, service admin or status
        // argument, so the result can span every company.
        return userAndCouponRepository.findByCouponNameIsNull();
    }

    @Override
    public void saveAll(List<UserAndCoupon> userAndCoupons) {
        userAndCouponRepository.saveAll(userAndCoupons);
    }
}
