/*
 * Declares saving one or many hash tag settings, and fetching the single setting for a company and
 * service admin pair.
 */
package com.miritor.system.service.hash_tag_setting;

import com.miritor.system.entity.HashTagSetting;

import java.util.List;

public interface HashTagSettingService {
    void save(HashTagSetting input);

    HashTagSetting getOneByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void saveAll(List<HashTagSetting> hashTagSettingList);
}
