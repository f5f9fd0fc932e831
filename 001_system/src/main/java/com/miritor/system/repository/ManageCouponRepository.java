/*
 * Coupon lookups and paging for a company and service admin, where a coupon code is the name
 * followed by its suffix. Deletion here is logical: both delete methods write the given status
 * onto rows rather than removing them. Specification queries come from JpaSpecificationExecutor.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ManageCoupon;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ManageCouponRepository extends PagingAndSortingRepository<ManageCoupon, Long>, JpaSpecificationExecutor<ManageCoupon> {
    /**
     * companyId and id are primitive long, so a caller passing a null Long fails with a
     * NullPointerException on unboxing.
     */
    ManageCoupon findByIdAndCompanyIdAndServiceAdminIdAndStatus(long id,long companyId, Long serviceAdminId,int status);
    
	ManageCoupon findByCompanyIdAndServiceAdminIdAndNameAndSuffixAndStatus(long companyId, Long serviceAdminId,
			String name, String suffix, int status);
	
    /**
     * The LIKE runs on name joined with suffix, so "%LE1%" finds name SALE with suffix 10; the
     * caller supplies the wildcards and the Pageable sets sort and size.
     */
    @Query("select mc from ManageCoupon mc where " +
    		"mc.status = :status " +
    		"and mc.companyId = :companyId and mc.serviceAdminId = :serviceAdminId " +
            "and CONCAT(mc.name, mc.suffix) like :searchKey")
    Page<ManageCoupon> getManageCouponPaging(@Param("companyId") long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                             @Param("status") int status, @Param("searchKey") String searchKey,
                                             Pageable pageable);

    /**
     * Exact match on the joined code, e.g. couponCode SALE10 matches name SALE plus suffix 10;
     * more than one match raises an exception.
     */
    @Query("select mc from ManageCoupon mc where " +
            "mc.status = :status " +
            "and mc.companyId = :companyId and mc.serviceAdminId = :serviceAdminId " +
            "and CONCAT(mc.name, mc.suffix) = :couponCode")
    ManageCoupon getByCouponCode(@Param("companyId") long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                 @Param("couponCode") String couponCode, @Param("status") int status);

    List<ManageCoupon> findByIdIn(List<Long> ids);

    @Modifying
    @Transactional
    @Query("update ManageCoupon b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Every coupon of the company, across all service admins, gets the given status; no row is
     * removed.
     */
    @Transactional
    @Modifying
    @Query("update ManageCoupon d set d.status = :status where d.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId, @Param("status") int status);

    /**
     * Narrower form of the status write, touching only one service admin's coupons.
     */
    @Transactional
    @Modifying
    @Query("update ManageCoupon d set d.status = :status where d.companyId = :companyId and d.serviceAdminId = :serviceAdminId")
    void deleteByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

}
