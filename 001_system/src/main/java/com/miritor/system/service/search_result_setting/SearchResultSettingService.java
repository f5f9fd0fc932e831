/*
 * Contract for saving, reading and deleting the search-result setting of a company and service
 * admin pair, and for updating the service admin id recorded for a company.
 */
package com.miritor.system.service.search_result_setting;

import com.miritor.system.entity.SearchResultSetting;

public interface SearchResultSettingService {
    SearchResultSetting saveAndUpdate(SearchResultSetting searchResultSetting);
    void delete(SearchResultSetting searchResultSetting);
    SearchResultSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    void deleteByCompanyId(Long companyId);
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
