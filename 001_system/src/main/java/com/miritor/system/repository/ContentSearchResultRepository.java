/*
 * Reads ContentSearchResult rows scoped to a company and service admin, by id, field, title,
 * parent search result id or a list of ids, and orders the list queries by ordinalNumber.
 * updateServiceAdminId moves a company's rows from service admin 0 to the given admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ContentSearchResult;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentSearchResultRepository extends PagingAndSortingRepository<ContentSearchResult, Long> {

    ContentSearchResult findByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * This is a single result. It is null when the field has no row and raises an exception when
     * several rows match.
     */
    ContentSearchResult findByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId);

    /**
     * Without an explicit direction, OrderBy sorts ordinalNumber ascending.
     */
    List<ContentSearchResult> findAllBySearchResultIdAndCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long searchResultId, Long companyId, Long serviceAdminId);

    List<ContentSearchResult> findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumberAsc(Long companyId, Long serviceAdminId);

    ContentSearchResult findByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);

    List<ContentSearchResult> findAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    /**
     * Returns the rows of every service admin in the company.
     */
    List<ContentSearchResult> findAllByCompanyId(Long companyId);

    @Modifying
    @Transactional
    @Query("update ContentSearchResult b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

}
