/*
 * Spring Data repository for Banner rows scoped by company and service admin, with derived
 * finders, derived deletes and one JPQL bulk update. The write methods are @Transactional, so they
 * can be called without an outer transaction.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.Banner;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface BannerRepository extends PagingAndSortingRepository<Banner, Long> {

    Banner findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Banner> findByCompanyId(Long companyId);

    List<Banner> findByCompanyIdIn(List<Long> companyId);

    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Only the company's banners still holding serviceAdminId 0 get the supplied admin id, and
     * rows already owned by another admin keep theirs. The bulk update does not refresh Banner
     * entities that are already loaded.
     */
    @Modifying
    @Transactional
    @Query("update Banner b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId);
}
