/*
 * Persists one footer per company and service admin, with lookups, deletes and an admin id
 * reassignment.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Footer;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface FooterRepository extends PagingAndSortingRepository<Footer, Long>{
    Footer findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Derived delete loads each footer of the company, across all service admins, and removes it
     * inside one transaction.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Bulk update: footers of the company at serviceAdminId 0 with that status get the new id,
     * while entities already loaded in the persistence context keep their old value.
     */
    @Modifying
    @Transactional
    @Query("update Footer b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);
}
