/*
 * Implements the settings service over ContentSearchResultSettingRepository. Every read passes the
 * value of Constant.Status.ACTIVE, so settings in any other status never reach callers. The admin
 * reassignment passes the same status, while save and delete forward entities unchanged.
 */
package com.miritor.system.service.content_search_result_setting;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.repository.ContentSearchResultSettingRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentSearchResultSettingServiceImpl implements ContentSearchResultSettingService {
    @Autowired
    ContentSearchResultSettingRepository contentSearchResultSettingRepository;

    @Override
    public ContentSearchResultSetting saveAndUpdate(ContentSearchResultSetting contentSearchResultSetting) {
        return contentSearchResultSettingRepository.save(contentSearchResultSetting);
    }

    @Override
    public ContentSearchResultSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Only a setting in the active status matches. The single return value means one active
        // setting is looked up per company and admin pair.
        return contentSearchResultSettingRepository.findByCompanyIdAndServiceAdminIdAndStatus(companyId,serviceAdminId,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void delete(ContentSearchResultSetting contentSearchResultSetting) {
        contentSearchResultSettingRepository.delete(contentSearchResultSetting);
    }

    @Override
    public List<ContentSearchResultSetting> getByCompanyId(Long companyId) {
        // Also filters on the active status, even though only a company id is given.
        return contentSearchResultSettingRepository.findByCompanyIdAndStatus(companyId,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void saveAll(List<ContentSearchResultSetting> contentSearchResultSettings) {
        // The result of saveAll is discarded, so callers get no saved instances back from this
        // method.
        contentSearchResultSettingRepository.saveAll(contentSearchResultSettings);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId){
        // Passes the active status to the bulk update, unlike the service-admin update methods of
        // the other services in this package group.
        contentSearchResultSettingRepository.updateServiceAdminId(companyId,serviceAdminId, Constant.Status.ACTIVE.getValue());
    }


}
