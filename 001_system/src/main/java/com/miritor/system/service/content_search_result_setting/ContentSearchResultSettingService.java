/*
 * Declares operations for search-result settings of a company and service admin: saving one or
 * many, deleting, fetching the admin's setting or all of a company's settings, and reassigning the
 * service admin.
 */
package com.miritor.system.service.content_search_result_setting;

import com.miritor.system.entity.ContentSearchResultSetting;

import java.util.List;

public interface ContentSearchResultSettingService {
    ContentSearchResultSetting saveAndUpdate(ContentSearchResultSetting contentSearchResultSetting);

    ContentSearchResultSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void delete(ContentSearchResultSetting contentSearchResultSetting);

    List<ContentSearchResultSetting> getByCompanyId(Long companyId);

    void saveAll(List<ContentSearchResultSetting> contentSearchResultSettings);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

}
