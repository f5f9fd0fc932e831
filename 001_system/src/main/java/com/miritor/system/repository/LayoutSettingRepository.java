/*
 * Looks up layout settings by company, service admin and status, singly or for one or many
 * companies, and reassigns rows at admin id 0 to a real admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.LayoutSetting;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface LayoutSettingRepository extends PagingAndSortingRepository<LayoutSetting, Long>{
    LayoutSetting findByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);
    List<LayoutSetting> findAllByCompanyIdAndStatus(Long companyId, int status);
    /**
     * Batch form of the per-company finder, loading the settings of several companies in one
     * query.
     */
    List<LayoutSetting> findAllByCompanyIdInAndStatus(List<Long> companyIds, int status);

    /**
     * Only rows still holding serviceAdminId 0 with the given status are changed, so running it
     * again after success updates nothing.
     */
    @Modifying
    @Transactional
    @Query("update LayoutSetting b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
