/*
 * Spring Data repository for BannerImage rows, looked up by company, service admin and banner.
 * Every method here is a derived query, so its filter and order come from the method name, and
 * renaming a method changes its query.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.BannerImage;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BannerImageRepository extends PagingAndSortingRepository<BannerImage, Long> {

    List<BannerImage> findAllByCompanyIdAndServiceAdminIdAndBannerId(Long companyId, Long serviceAdminId, Long bannerId);

    /**
     * Same filter as the unsorted finder above, sorted by ordinalNumber descending; the Asc
     * variant on the next line sorts the other way.
     */
    List<BannerImage> findAllByCompanyIdAndServiceAdminIdAndBannerIdOrderByOrdinalNumberDesc(Long companyId, Long serviceAdminId, Long bannerId);
    List<BannerImage> findAllByCompanyIdAndServiceAdminIdAndBannerIdOrderByOrdinalNumberAsc(Long companyId, Long serviceAdminId, Long bannerId);

    BannerImage findByIdAndCompanyIdAndServiceAdminId(Long bannerId, Long companyId, Long serviceAdminId);

    List<BannerImage> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<BannerImage> findAllByCompanyId(Long companyId);

    List<BannerImage> findAllByCompanyIdIn(List<Long> companyId);

    List<BannerImage> findAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> ids);
}
