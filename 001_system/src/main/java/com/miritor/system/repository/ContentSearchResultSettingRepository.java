/*
 * Reads ContentSearchResultSetting rows by company, service admin and status, and moves a
 * company's rows with service admin 0 and a given status to a real service admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ContentSearchResultSetting;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentSearchResultSettingRepository extends PagingAndSortingRepository<ContentSearchResultSetting, Long> {

    /**
     * A single result per company, admin and status. It is null when none exists and raises an
     * exception when more than one matches.
     */
    ContentSearchResultSetting findByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);

    List<ContentSearchResultSetting> findByCompanyIdAndStatus(Long companyId, int status);

    /**
     * Because of the status filter, rows at service admin 0 with any other status stay at 0.
     */
    @Modifying
    @Transactional
    @Query("update ContentSearchResultSetting b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

}
