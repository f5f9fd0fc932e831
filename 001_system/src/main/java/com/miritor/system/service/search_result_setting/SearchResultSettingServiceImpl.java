/*
 * Implements the search-result setting contract by passing each call straight to
 * SearchResultSettingRepository. It adds no checks, filtering or transaction handling of its own,
 * so results, nulls and exceptions come back exactly as the repository gives them.
 */
package com.miritor.system.service.search_result_setting;

import com.miritor.system.entity.SearchResultSetting;
import com.miritor.system.repository.SearchResultSettingRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SearchResultSettingServiceImpl implements SearchResultSettingService {
    @Autowired
    SearchResultSettingRepository searchResultSettingRepository;

    @Override
    public SearchResultSetting saveAndUpdate(SearchResultSetting searchResultSetting) {
        return searchResultSettingRepository.save(searchResultSetting);
    }

    @Override
    public void delete(SearchResultSetting searchResultSetting) {
        searchResultSettingRepository.delete(searchResultSetting);
    }

    @Override
    public SearchResultSetting getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // When no setting exists for the pair, the caller gets whatever the repository returns for
        // no match; no default is substituted here.
        return searchResultSettingRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        searchResultSettingRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        searchResultSettingRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        searchResultSettingRepository.updateServiceAdminId(companyId, serviceAdminId);
    }
}
