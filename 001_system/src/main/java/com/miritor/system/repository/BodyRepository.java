/*
 * Spring Data repository for Body rows keyed by company, service admin and status, with derived
 * deletes and one JPQL bulk update, each running in a transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Body;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface BodyRepository extends PagingAndSortingRepository<Body, Long> {

    /**
     * Single-result finder: it returns null when nothing matches, and Spring Data throws if
     * several rows match.
     */
    Body findByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);

    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Only rows with serviceAdminId 0 and the given status get the new admin id; a Body with
     * another status keeps 0.
     */
    @Modifying
    @Transactional
    @Query("update Body b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId, @Param(value = "status") int status);
}
