/*
 * Reads the tab setting of a company and service admin pair and deletes settings by company or by
 * pair. It also moves a company's settings with serviceAdminId 0 onto a given admin when their
 * status matches. Each modifying method declares its own transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.TabSetting;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface TabSettingRepository extends PagingAndSortingRepository<TabSetting, Long> {

    /**
     * Single-result finder: null when the pair has no setting, and
     * IncorrectResultSizeDataAccessException when it has more than one.
     */
    TabSetting findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Derived delete: matching settings are loaded and removed one at a time, so rows really go,
     * unlike the status writes used for plans and coupons.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    @Transactional
    @Modifying
    @Query("update TabSetting b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

}
