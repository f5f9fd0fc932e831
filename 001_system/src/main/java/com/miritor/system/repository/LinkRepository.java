/*
 * Queries links that belong to a footer, company and service admin, narrowed further by id,
 * position or status; links lacking an ordinal number can be found across all companies.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Link;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface LinkRepository extends PagingAndSortingRepository<Link, Long>{
    Link findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

    /**
     * All links of one footer in this scope; an unknown footer id yields an empty list.
     */
    List<Link> findAllByFooterIdAndCompanyIdAndServiceAdminIdAndStatus(Long footerId, Long companyId, Long serviceAdminId, int status);

    List<Link> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);

    List<Link> findAllByCompanyIdAndStatus(Long companyId, int status);

    @Modifying
    @Transactional
    @Query("update Link b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Returns only those of the given ids that sit at positionLink in this scope, so ids at
     * another position are dropped.
     */
    List<Link> findAllByIdInAndPositionLinkAndCompanyIdAndServiceAdminIdAndStatus(List<Long> ids, int positionLink, Long companyId, Long serviceAdminId, int status);

    List<Link> findAllByFooterIdAndCompanyIdAndServiceAdminIdAndPositionLinkAndStatus(Long footerId, Long companyId, Long serviceAdminId, int positionLink, int status);

    List<Link> findAllByServiceAdminIdInAndStatus(List<Long> serviceAdminIds, int status);

    /**
     * Spans all companies and admins, picking links whose ordinalNumber column holds null.
     */
    List<Link> findAllByStatusAndOrdinalNumberIsNull(int status);
}
