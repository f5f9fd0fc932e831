/*
 * Stores link rows between managed coupons and subscription plans, scoped by company and service
 * admin. getCouponSubscriptionPlan joins ManageCoupon, the link row and SubscriptionPlan, and
 * builds one CouponSubscriptionPlan per link through a constructor expression. Delete methods
 * remove links by plan, by company, or by company and service admin, and updateServiceAdminId
 * reassigns links still at service admin 0.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.CouponSubscriptionPlan;
import com.miritor.system.entity.CouponAndSubscriptionPlan;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CouponAndSubscriptionPlanRepository extends PagingAndSortingRepository<CouponAndSubscriptionPlan, Long> {

    List<CouponAndSubscriptionPlan> findAllByManageCouponIdAndCompanyIdAndServiceAdminId(long manageCouponId, long companyId, Long serviceAdminId);

    /**
     * Each result comes from one link row, so a coupon linked to three plans yields three objects.
     * The inner join drops links whose coupon or plan row does not exist.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.CouponSubscriptionPlan(mc, sp) from ManageCoupon mc, CouponAndSubscriptionPlan csp, SubscriptionPlan sp" +
            " where csp.manageCouponId in(:manageCouponIds) and csp.subscriptionPlanId = sp.id and csp.manageCouponId = mc.id" +
            " and csp.companyId = :companyId and csp.serviceAdminId = :serviceAdminId")
    List<CouponSubscriptionPlan> getCouponSubscriptionPlan(@Param("manageCouponIds") List<Long> manageCouponIds, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Not scoped by company or service admin, so it matches links in every company.
     */
    List<CouponAndSubscriptionPlan> findAllByManageCouponIdAndSubscriptionPlanId(long manageCouponId, String subscriptionPlanId);

    /**
     * Removes the plan's links across all companies and service admins.
     */
    @Transactional
    void deleteBySubscriptionPlanId(String subscriptionPlanId);

    @Modifying
    @Transactional
    @Query("update CouponAndSubscriptionPlan b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Removes the links of every service admin in the company.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

}
