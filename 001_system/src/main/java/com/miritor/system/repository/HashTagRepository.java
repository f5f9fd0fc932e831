/*
 * Queries hashtags, keyed by a String id, within a company and service admin; several return the
 * set in ascending ordinalNumber so callers get display order.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Hashtag;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface HashTagRepository extends PagingAndSortingRepository<Hashtag, String> {
    List<Hashtag> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Hashtag> findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);

    /**
     * Matches value exactly, so a non-empty result means that text already exists for this company
     * and admin.
     */
    List<Hashtag> findAllByCompanyIdAndServiceAdminIdAndValue(Long companyId, Long serviceAdminId, String value);

    Hashtag findOneByIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId);

    /**
     * Returns every other hashtag of the same scope in ascending ordinalNumber; a null id compares
     * as unknown in SQL, so it yields no rows.
     */
    @Query("select ht from Hashtag ht " +
            "where ht.companyId = :companyId and ht.serviceAdminId = :serviceAdminId and ht.id != :id " +
            "order by ht.ordinalNumber asc")
    List<Hashtag> findAllByCompanyIdAndServiceAdminIdAndIdNotEqual(@Param("companyId")Long companyId, @Param("serviceAdminId")Long serviceAdminId, @Param("id")String id);

    @Query("select ht from Hashtag ht " +
            "where ht.companyId = :companyId and ht.serviceAdminId = :serviceAdminId " +
            "order by ht.ordinalNumber asc")
    List<Hashtag> getPageByCompanyIdAndServiceAdminId(@Param("companyId")Long companyId, @Param("serviceAdminId")Long serviceAdminId);

    /**
     * Batch lookup; ids not found in this company and admin are simply missing from the list.
     */
    List<Hashtag> findAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<String> ids);
}
