/*
 * Delegates each tab setting operation directly to TabSettingRepository and keeps no state. Unlike
 * the tab service, the lookup and the deletes apply no status filter. Only the service admin
 * update passes the active status value.
 */
package com.miritor.system.service.tab_setting;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.TabSetting;
import com.miritor.system.repository.TabSettingRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TabSettingServiceImpl implements TabSettingService {

    @Autowired
    TabSettingRepository tabSettingRepository;

    @Override
    public TabSetting saveAndUpdate(TabSetting tabSetting) {
        return tabSettingRepository.save(tabSetting);
    }

    @Override
    public TabSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return tabSettingRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void delete(TabSetting tabSetting) {
        tabSettingRepository.delete(tabSetting);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // Removes the company's settings for every service admin, whereas
        // deleteByCompanyIdAndServiceAdminId limits removal to one admin.
        tabSettingRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        tabSettingRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value travels with the ids; the repository query decides how it
        // narrows the update.
        tabSettingRepository.updateServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }
}
