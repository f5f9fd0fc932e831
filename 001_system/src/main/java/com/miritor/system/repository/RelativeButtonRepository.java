/*
 * Looks up buttons attached to a button, tab setting, search result setting or content search
 * result setting, filtered by company, service admin and status; it also lists them per company
 * and reassigns rows stored with admin id 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.RelativeButton;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface RelativeButtonRepository extends PagingAndSortingRepository<RelativeButton, Long>{
    /**
     * Each list finder keys on one parent id, so a row appears under a tab setting query only if
     * it stores that tab setting's id.
     */
    List<RelativeButton> findAllByButtonIdAndCompanyIdAndServiceAdminIdAndStatus (Long buttonId, Long companyId, Long serviceAdminId, int status);
    List<RelativeButton> findAllByTabSettingIdAndCompanyIdAndServiceAdminIdAndStatus (Long tabSettingId, Long companyId, Long serviceAdminId, int status);
    List<RelativeButton> findAllBySearchResultSettingIdAndCompanyIdAndServiceAdminIdAndStatus(Long searchResultSettingId, Long companyId, Long serviceAdminId, int status);
    List<RelativeButton> findAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminIdAndStatus(Long contentSearchResultSettingId, Long companyId, Long serviceAdminId, int status);
    /**
     * Returns null when the id exists but belongs to a different tab setting, company, admin or
     * status, so callers can treat it as not found.
     */
    RelativeButton findByIdAndCompanyIdAndServiceAdminIdAndTabSettingIdAndStatus (Long id, Long companyId, Long serviceAdminId, Long tabSettingId, int status);
    RelativeButton findByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingIdAndStatus (Long id, Long companyId, Long serviceAdminId, Long searchResultSettingId, int status);
    RelativeButton findByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingIdAndStatus (Long id, Long companyId, Long serviceAdminId, Long contentSearchResultSettingId, int status);
    List<RelativeButton> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);
    /**
     * Covers all service admins of the company.
     */
    List<RelativeButton> findAllByCompanyIdAndStatus(Long companyId, int status);
    /**
     * Changes only rows at serviceAdminId 0 with the given status; a second run finds none left.
     */
    @Modifying
    @Transactional
    @Query("update RelativeButton b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
