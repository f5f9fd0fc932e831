/*
 * Declares relative button operations. Buttons can be saved one or many at a time, listed within a
 * company and service admin scope by button id or by one of three setting kinds, fetched singly by
 * id within such a setting, listed by company, deleted, or reassigned to another service admin id.
 */
package com.miritor.system.service.relative_button;

import com.miritor.system.entity.RelativeButton;

import java.util.List;

public interface RelativeButtonService {

    RelativeButton saveAndUpdate(RelativeButton relativeButton);
    List<RelativeButton> saveAndUpdateAll(List<RelativeButton> relativeButtons);
    List<RelativeButton> getAllByButtonIdAndCompanyIdAndServiceAdminId(Long buttonId, Long companyId, Long serviceAdminId);
    /**
     * The tabSetting parameter carries a tab setting id, matching the TabSettingId part of the
     * method name.
     */
    List<RelativeButton> getAllByTabSettingIdAndCompanyIdAndServiceAdminId(Long tabSetting, Long companyId, Long serviceAdminId);
    List<RelativeButton> getAllBySearchResultSettingIdAndCompanyIdAndServiceAdminId(Long searchResultSettingId, Long companyId, Long serviceAdminId);
    List<RelativeButton> getAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminId(Long contentSearchResultSettingId, Long companyId, Long serviceAdminId);
    /**
     * These single lookups return one button, so the id combined with the scope and setting should
     * match at most one row.
     */
    RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndTabSettingId(Long id, Long companyId, Long serviceAdminId, Long tabSetting);
    RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingId(Long id, Long companyId, Long serviceAdminId, Long searchResultSettingId);
    RelativeButton getByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingId(Long id, Long companyId, Long serviceAdminId, Long contentSearchResultSettingId);
    List<RelativeButton> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    List<RelativeButton> getAllByCompanyId(Long companyId);
    void deleteAll(List<RelativeButton> relativeButtons);
    public void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
