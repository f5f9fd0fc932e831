/*
 * Spring Data repository for ContentDetailParam rows scoped by company and service admin. Rows are
 * found by id, field, title or id list, or listed paged or by ordinal, and a bulk update assigns
 * an admin id to rows whose serviceAdminId is still 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ContentDetailParam;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentDetailParamRepository extends PagingAndSortingRepository<ContentDetailParam, Long> {

    ContentDetailParam findByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * Single-result finder: Spring Data returns null on no match and throws if several rows share
     * the field.
     */
    ContentDetailParam findByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId);

    /**
     * Order, page size and number come from the Pageable.
     */
    Page<ContentDetailParam> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, Pageable pageable);

    /**
     * OrderBy without a direction sorts ordinalNumber ascending.
     */
    List<ContentDetailParam> findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);

    /**
     * The title match is exact equality, not LIKE.
     */
    ContentDetailParam findByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);

    List<ContentDetailParam> findAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    List<ContentDetailParam> findAllByCompanyId(Long companyId);

    /**
     * Touches only rows with serviceAdminId 0 and does not refresh entities that are already
     * loaded.
     */
    @Modifying
    @Transactional
    @Query("update ContentDetailParam b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId);
}
