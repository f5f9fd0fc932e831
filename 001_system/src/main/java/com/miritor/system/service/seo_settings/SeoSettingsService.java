/*
 * Contract for reading and persisting the SEO settings of a company and service admin, with
 * lookups by owner, page type or id, and batch save and delete.
 */
package com.miritor.system.service.seo_settings;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SeoSettings;

import java.util.List;

public interface SeoSettingsService {
    List<SeoSettings> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    SeoSettings getByCompanyIdAndServiceAdminIdAndTypePage(Long companyId, Long serviceAdminId, Constant.PageType typePage);

    SeoSettings getById(String id);

    void save(SeoSettings data);

    void saveAll(List<SeoSettings> data);

    void deleteAll(List<SeoSettings> data);
}
