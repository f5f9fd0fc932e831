/*
 * Stores page titles per company and service admin, with lookups, per-company listing, deletes and
 * a reassignment of rows at admin id 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.PageTitle;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface PageTitleRepository extends PagingAndSortingRepository<PageTitle, Long>{
    PageTitle findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    /**
     * Removes the page titles of every service admin of the company, loading each before deleting
     * it.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);
    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    List<PageTitle> findByCompanyId(Long companyId);

    /**
     * Unlike the other reassignment queries there is no status filter: every title of the company
     * with serviceAdminId 0 moves to the given admin.
     */
    @Modifying
    @Transactional
    @Query("update PageTitle b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);
}
