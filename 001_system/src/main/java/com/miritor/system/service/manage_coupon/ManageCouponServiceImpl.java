/*
 * Maps coupon requests onto ManageCouponRepository. The scoped lookups and the admin update add
 * the ACTIVE status value, the two deletions pass the INACTIVE value instead, and the
 * plan-filtered list is built as a Specification by ManageCouponSpecification and then run through
 * findAll.
 */
package com.miritor.system.service.manage_coupon;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.repository.ManageCouponRepository;
import com.miritor.system.repository.specification.ManageCouponSpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ManageCouponServiceImpl implements ManageCouponService {

    @Autowired
    ManageCouponRepository manageCouponRepository;

    @Autowired
    ManageCouponSpecification manageCouponSpecification;

    @Override
    public void save(ManageCoupon manageCoupon) {
        manageCouponRepository.save(manageCoupon);
    }

    @Override
    public void saveAll(List<ManageCoupon> manageCoupons) {
        manageCouponRepository.saveAll(manageCoupons);
    }

    @Override
    public ManageCoupon getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        // Returns null when no active coupon matches the id within that company and admin.
        return manageCouponRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public ManageCoupon getByCompanyIdAndServiceAdminIdAndNameAndSuffix(Long companyId, Long serviceAdminId, String name, String suffix) {
        return manageCouponRepository.findByCompanyIdAndServiceAdminIdAndNameAndSuffixAndStatus(companyId, serviceAdminId, name, suffix, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<ManageCoupon> getManageCouponPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey) {

        // Paging is always by creation time; isAsc only flips the direction.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sortField = "createdDate";

        // Callers count pages from 1 while PageRequest counts from 0: page 3 with size 20 becomes
        // index 2, rows 40 to 59. Page 0 or a size below 1 makes PageRequest throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sortField);

        // The search key is trimmed and wrapped in % signs for a contains match, so "  spring "
        // becomes "%spring%"; a null key throws NullPointerException before the query runs.
        return manageCouponRepository.getManageCouponPaging(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue(), "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public List<ManageCoupon> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, String subscriptionPlanId) {

        // The raw Specification carries the company, admin and plan filters; any status or plan
        // handling it applies comes from ManageCouponSpecification.
        Specification specification = manageCouponSpecification.doFilterManageCoupon(companyId, serviceAdminId, subscriptionPlanId);

        return manageCouponRepository.findAll(specification);
    }

    @Override
    public ManageCoupon getByCouponCode(Long companyId, Long serviceAdminId, String couponCode) {
        // Passing ACTIVE means only a live coupon with this code is found for the company and
        // admin.
        return manageCouponRepository.getByCouponCode(companyId, serviceAdminId, couponCode,
                Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<ManageCoupon> getByIdIn(List<Long> ids) {
        // With no status filter, inactive coupons with the given ids are returned too.
        return manageCouponRepository.findByIdIn(ids);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // One repository call, given the ACTIVE value, reassigns the company's coupons to the new
        // service admin.
        manageCouponRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // Unlike the lookups, this hands the repository the INACTIVE status value and covers the
        // coupons of the whole company regardless of admin.
        manageCouponRepository.deleteByCompanyId(companyId, Constant.Status.INACTIVE.getValue());
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Same as the company-wide deletion, but narrowed to one service admin.
        manageCouponRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId, Constant.Status.INACTIVE.getValue());
    }
}
