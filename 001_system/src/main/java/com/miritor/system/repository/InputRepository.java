/*
 * Stores one input setting per company and service admin, with lookups, deletes and an admin id
 * reassignment.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Input;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface InputRepository extends PagingAndSortingRepository<Input, Long>{
    Input findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Removes the input settings of every service admin of the company, loading each entity before
     * deleting it.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Rewrites only rows at serviceAdminId 0 with the given status; entities already held in the
     * persistence context are not refreshed.
     */
    @Modifying
    @Transactional
    @Query("update Input b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
