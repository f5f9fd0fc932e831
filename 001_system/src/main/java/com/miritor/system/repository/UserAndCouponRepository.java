/*
 * Reads the coupons a user applied to user subscription plans and maintains their status and admin
 * scope. The two JPQL queries join each UserAndCoupon to its ManageCoupon and build CouponResponse
 * objects, filtered by a status the caller supplies. Removal is a status write, not a row delete.
 * Several methods take primitive long ids, so callers cannot pass null there.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.entity.UserAndCoupon;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface UserAndCouponRepository extends PagingAndSortingRepository<UserAndCoupon,Long> {
    /**
     * Returns one CouponResponse, or null when nothing matches. If the user has two coupons with
     * this status on the same user plan, Spring Data throws IncorrectResultSizeDataAccessException
     * rather than picking one.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.CouponResponse(uc, mc) from UserAndCoupon uc,ManageCoupon mc " +
            "where uc.userId = :userId and uc.status = :status and uc.userSubscriptionPlanId = :userSubscriptionPlanId and uc.couponId = mc.id")
    CouponResponse findByUserIdAndUserSubscriptionPlanId(@Param("userId") long userId,
                                                         @Param("userSubscriptionPlanId") long userSubscriptionPlanId,
                                                         @Param("status") int status);

    /**
     * Takes the first matching row with no ORDER BY, so which coupon comes back when several match
     * is left to the database.
     */
    UserAndCoupon findFirstByUserIdAndUserSubscriptionPlanIdAndStatus(long userId, long userSubscriptionPlanId, int status);
    @Query("SELECT new com.miritor.system.controller.model.reponse.CouponResponse(uc,mc) from UserAndCoupon uc,ManageCoupon mc " +
            "where uc.userId = :userId and uc.status = :status and uc.userSubscriptionPlanId in(:userSubscriptionPlanIds) and uc.couponId = mc.id")
    List<CouponResponse> getAllByUserIdAndUserSubscriptionPlanIds(@Param("userId") long userId,
                                                                  @Param("userSubscriptionPlanIds") List<Long> userSubscriptionPlanIds,
                                                                  @Param("status") int status);
    @Transactional
    @Modifying
    @Query("update UserAndCoupon b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Status write, not a delete: every coupon link of the company gets the given status, whatever
     * its admin or current status.
     */
    @Transactional
    @Modifying
    @Query("update UserAndCoupon d set d.status = :status where d.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId, @Param("status") int status);

    @Transactional
    @Modifying
    @Query("update UserAndCoupon d set d.status = :status where d.companyId = :companyId and d.serviceAdminId = :serviceAdminId")
    void deleteByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    List<UserAndCoupon> findAllByUserSubscriptionPlanIdInAndCompanyIdAndServiceAdminId(List<Long> userSubscriptionPlanIds, Long companyId, Long serviceAdminId);

    /**
     * No status filter, so rows whose status was rewritten by the deleteBy updates are included
     * here and in the In variant below.
     */
    List<UserAndCoupon> findAllByUserIdAndUserSubscriptionPlanId(Long userId, Long userSubscriptionPlanId);
    List<UserAndCoupon> findAllByUserIdAndUserSubscriptionPlanIdIn(Long userId, List<Long> userSubscriptionPlanIds);

    /**
     * Scans links of every company for a missing couponName.
     */
    List<UserAndCoupon> findByCouponNameIsNull();
}
