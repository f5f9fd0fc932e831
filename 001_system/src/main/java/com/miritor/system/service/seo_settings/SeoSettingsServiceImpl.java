/*
 * Implements the SEO settings contract as direct calls to the field-injected
 * SeoSettingsRepository; only the id lookup filters by status.
 */
package com.miritor.system.service.seo_settings;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SeoSettings;
import com.miritor.system.repository.SeoSettingsRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SeoSettingsServiceImpl implements SeoSettingsService {
    @Autowired
    private SeoSettingsRepository seoSettingsRepository;

    @Override
    public List<SeoSettings> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return seoSettingsRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public SeoSettings getByCompanyIdAndServiceAdminIdAndTypePage(Long companyId, Long serviceAdminId, Constant.PageType typePage) {
        // findFirst returns a single row even if several settings share the same company, service
        // admin and page type.
        return seoSettingsRepository.findFirstByCompanyIdAndServiceAdminIdAndTypePage(companyId, serviceAdminId, typePage);
    }

    @Override
    public SeoSettings getById(String id) {
        // Only settings whose status equals ACTIVE's value are matched by id; a row with any other
        // status is not returned.
        return seoSettingsRepository.findByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void save(SeoSettings seoSettings) {
        seoSettingsRepository.save(seoSettings);
    }

    @Override
    public void saveAll(List<SeoSettings> seoSettingsList) {
        seoSettingsRepository.saveAll(seoSettingsList);
    }

    @Override
    public void deleteAll(List<SeoSettings> seoSettingsList) {
        // Removes exactly the given entities, passing the list through unchanged.
        seoSettingsRepository.deleteAll(seoSettingsList);
    }
}
