/*
 * Declares how keyword search counts are kept per company and service admin. It covers adding or
 * incrementing a count, reading the 50 highest counts, reassigning the service admin and deleting
 * stats by company.
 */
package com.miritor.system.service.search_key_stat;

import com.miritor.system.entity.SearchKeyStat;

import java.util.List;

public interface SearchKeyStatService {
    SearchKeyStat saveAndUpdate(SearchKeyStat viewStat);
    List<SearchKeyStat> findTop50ByCompanyIdAndServiceAdminIdOrderByCountDesc (long companyId, long serviceAdminId);
    void addOrUpdateSearchKeyStat(String keyword, long companyId, long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
