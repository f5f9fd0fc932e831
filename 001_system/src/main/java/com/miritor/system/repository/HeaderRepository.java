/*
 * Stores one header per company and service admin, with lookups, deletes and an admin id
 * reassignment.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Header;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface HeaderRepository extends PagingAndSortingRepository<Header, Long>{
    Header findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Loads every header of the company, whatever its service admin, and removes each one inside a
     * transaction.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Only headers still at serviceAdminId 0 with the given status move to the new admin, so a
     * repeat run changes nothing.
     */
    @Modifying
    @Transactional
    @Query("update Header b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
