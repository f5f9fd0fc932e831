/*
 * Reads and maintains CustomSentEmail rows identified by company, service admin and an int type.
 * It also looks up one type across several companies or several service admins at once. It can
 * delete by company or by company and admin, and can reassign rows still at service admin 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.CustomSentEmail;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface CustomSentEmailRepository extends PagingAndSortingRepository<CustomSentEmail, Long> {

    /**
     * A single result per company, admin and type. Several matches raise an exception.
     */
    CustomSentEmail findByCompanyIdAndServiceAdminIdAndType(long companyId, Long serviceAdminId, int type);

    /**
     * Returns the rows of this type for all service admins of the company.
     */
    List<CustomSentEmail> findAllByCompanyIdAndType(long companyId, int type);

    /**
     * One query covers every listed company.
     */
    List<CustomSentEmail> findAllByCompanyIdInAndType(List<Long> companyIds, int type);

    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Returns every type stored for this company and admin.
     */
    List<CustomSentEmail> findByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId);

    /**
     * Only rows still at service admin 0 are moved.
     */
    @Modifying
    @Transactional
    @Query("update CustomSentEmail b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    List<CustomSentEmail> findByServiceAdminIdInAndType(List<Long> serviceAdminIds, int type);

}
