/*
 * Finds tabs for a company and service admin by id, by title or as an ordered list, and moves a
 * company's tabs with serviceAdminId 0 onto a given admin. The interface carries no transaction
 * annotation, so updateServiceAdminId is the only method that declares its own.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Tab;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface TabRepository extends PagingAndSortingRepository<Tab, Long>, JpaSpecificationExecutor<Tab> {

    Tab findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

    /**
     * Sorts by ordinalNumber ascending, the default direction when OrderBy names neither Asc nor
     * Desc.
     */
    List<Tab> findAllByCompanyIdAndServiceAdminIdAndStatusOrderByOrdinalNumber(Long companyId, Long serviceAdminId, int status);

    /**
     * Returns null when no tab in the scope has this title, and throws
     * IncorrectResultSizeDataAccessException when several do.
     */
    Tab findByTitleAndCompanyIdAndServiceAdminIdAndStatus(String title, Long companyId, Long serviceAdminId, int status);

    List<Tab> findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(List<Long> contentId, Long companyId, Long serviceAdminId, int status);

    /**
     * Covers every service admin of the company, not just one.
     */
    List<Tab> findAllByCompanyIdAndStatus(Long companyId, int status);

    @Transactional
    @Modifying
    @Query("update Tab b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

}
