/*
 * Keeps CustomLogin settings per company and service admin. It offers a single lookup,
 * reassignment of rows still at service admin 0, and deletion by company or by company and admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.CustomLogin;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CustomLoginRepository extends PagingAndSortingRepository<CustomLogin, Long> {

    /**
     * Returns null when the admin has no row and raises an exception when several rows match.
     */
    CustomLogin findByCompanyIdAndServiceAdminId(long companyId, long serviceAdminId);

    @Modifying
    @Transactional
    @Query("update CustomLogin b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Deletes the rows of every service admin in the company.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);


}
