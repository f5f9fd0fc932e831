/*
 * Declares layout setting storage and lookup by company and service admin, which
 * LayoutSettingServiceImpl carries out through LayoutSettingRepository.
 */
package com.miritor.system.service.layout_setting;

import com.miritor.system.entity.LayoutSetting;

import java.util.List;

public interface LayoutSettingService {

    LayoutSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    LayoutSetting saveAndUpdate(LayoutSetting layoutSetting);

    List<LayoutSetting> saveAll(List<LayoutSetting> layoutSettings);

    void delete(LayoutSetting layoutSetting);

    List<LayoutSetting> getAllByCompanyId(Long companyId);

    /**
     * Takes a list of company ids and returns the active settings of all of them in one call.
     */
    List<LayoutSetting> getAllByCompanyIdIn(List<Long> companyIds);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
