/*
 * Declares coupon saving, lookup, paging, plan filtering and company-wide admin reassignment and
 * deletion, carried out by ManageCouponServiceImpl through ManageCouponRepository and
 * ManageCouponSpecification.
 */
package com.miritor.system.service.manage_coupon;

import com.miritor.system.entity.ManageCoupon;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ManageCouponService {

    void save(ManageCoupon manageCoupon);

    void saveAll(List<ManageCoupon> manageCoupons);

    ManageCoupon getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    ManageCoupon getByCompanyIdAndServiceAdminIdAndNameAndSuffix(Long companyId, Long serviceAdminId, String name, String suffix);

    /**
     * page counts from 1, searchKey must not be null, and results are ordered by creation date,
     * newest first unless isAsc.
     */
    Page<ManageCoupon> getManageCouponPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey);

    List<ManageCoupon> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, String subscriptionPlanId);

    ManageCoupon getByCouponCode(Long companyId, Long serviceAdminId, String couponCode);

    /**
     * Looks coupons up by id alone, with no company, admin or status filter.
     */
    List<ManageCoupon> getByIdIn(List<Long> ids);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
