/*
 * Spring Data repository for Watermark rows looked up by companyId, optionally narrowed by
 * serviceAdminId. Derived deletes run inside a transaction, and a bulk update assigns a
 * serviceAdminId to rows that still hold 0.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Watermark;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface WatermarkRepository extends PagingAndSortingRepository<Watermark, Long> {

    Watermark findByCompanyIdAndServiceAdminId(long companyId, Long serviceAdminId);

    List<Watermark> findByCompanyId(long companyId);
    List<Watermark> findByCompanyIdIn(List<Long> companyId);
    @Transactional
    void deleteByCompanyId(Long companyId);
    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId,Long serviceAdminId);

    /**
     * Only rows whose serviceAdminId equals 0 change, unlike the User counterpart that matches
     * null; assigned rows stay untouched and loaded entities are not refreshed.
     */
    @Modifying
    @Transactional
    @Query("update Watermark b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);
}
