/*
 * Declares banner operations keyed by company id and service admin id: save one or many, look up
 * one or a list, delete, and move a company's banners to another service admin.
 */
package com.miritor.system.service.banner;

import com.miritor.system.entity.Banner;

import java.util.List;

public interface BannerService {
    Banner saveAndUpdate(Banner banner);

    List<Banner> saveAll(List<Banner> banners);

    Banner getBannerByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<Banner> getAllByCompanyId(Long companyId);

    List<Banner> getAllByCompanyIdIn(List<Long> companyIds);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
