/*
 * Declares save, lookup, delete and service admin reassignment for tab settings keyed by company
 * and service admin; TabSettingServiceImpl implements it.
 */
package com.miritor.system.service.tab_setting;

import com.miritor.system.entity.TabSetting;

public interface TabSettingService {

    TabSetting saveAndUpdate(TabSetting tabSetting);

    TabSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(TabSetting tabSetting);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
