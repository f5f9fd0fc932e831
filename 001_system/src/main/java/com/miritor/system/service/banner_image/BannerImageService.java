/*
 * Declares reads and writes for banner images scoped by company id, service admin id and banner
 * id. Lists come unsorted or ordered by ordinal number in either direction, with save and delete
 * for single images or batches.
 */
package com.miritor.system.service.banner_image;

import com.miritor.system.entity.BannerImage;

import java.util.List;

public interface BannerImageService {
    List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerId(Long companyId, Long serviceAdminId, Long bannerId);

    List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberDesc(Long companyId, Long serviceAdminId, Long bannerId);

    void saveAll(List<BannerImage> bannerImageList);

    List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberAsc(Long companyId, Long serviceAdminId, Long bannerId);

    /**
     * Despite the getAll prefix, this returns one image matched by id within the given company and
     * service admin.
     */
    BannerImage getAllByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    List<BannerImage> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(BannerImage bannerImage);

    List<BannerImage> getAllByCompanyId(Long companyId);

    List<BannerImage> getAllByCompanyIdIn(List<Long> companyIds);

    void deleteAll(List<BannerImage> bannerImageList);

    List<BannerImage> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> bannerImageIds);

    void save(BannerImage bannerImage);
}
