/*
 * Spring service that counts how often each keyword is searched for a company and service admin.
 * addOrUpdateSearchKeyStat loads the matching SearchKeyStat rows ordered by createdDate,
 * increments the first one or creates a row with count 1, and deletes any extra rows before
 * saving. The remaining methods forward directly to SearchKeyStatRepository.
 */
package com.miritor.system.service.search_key_stat;

import com.miritor.system.entity.SearchKeyStat;
import com.miritor.system.repository.SearchKeyStatRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchKeyStatServiceImpl implements SearchKeyStatService {
    @Autowired private SearchKeyStatRepository searchKeyStatRepository;

    @Override
    public SearchKeyStat saveAndUpdate(SearchKeyStat viewStat) {
        return searchKeyStatRepository.save(viewStat);
    }

    @Override
    public List<SearchKeyStat> findTop50ByCompanyIdAndServiceAdminIdOrderByCountDesc(long companyId, long serviceAdminId) {
        return searchKeyStatRepository.findTop50ByCompanyIdAndServiceAdminIdOrderByCountDesc(companyId, serviceAdminId);
    }

    @Override
    public void addOrUpdateSearchKeyStat(String keyword, long companyId, long serviceAdminId) {
        // sort
        List<SearchKeyStat> searchKeyStats = searchKeyStatRepository.findAllByKeywordAndCompanyIdAndServiceAdminIdOrderByCreatedDate(keyword, companyId, serviceAdminId);

        SearchKeyStat searchKeyStat ;
        // When rows exist, only the first one keeps and grows its count. For example, rows with
        // counts 4 and 2 leave the first at 5, and the second row is deleted together with its 2.
        if (!searchKeyStats.isEmpty()) {
            searchKeyStat = searchKeyStats.get(0);
            searchKeyStat.setCount(searchKeyStat.getCount() + 1);

            // xoa nhung ban ghi bi trung sau do lay ra mot ban ghi
            if (searchKeyStats.size() > 1) {
                // Removing index 0 from the loaded list keeps the surviving row out of deleteAll,
                // so only the extra rows are removed.
                searchKeyStats.remove(0);
                searchKeyStatRepository.deleteAll(searchKeyStats);
            }
        } else {
            // No matching row exists yet, so a new stat starts at count 1 for this keyword,
            // company and service admin.
            searchKeyStat = new SearchKeyStat();
            searchKeyStat.setCount(1);
            searchKeyStat.setCompanyId(companyId);
            searchKeyStat.setKeyword(keyword);
            searchKeyStat.setServiceAdminId(serviceAdminId);
        }

        // A single save covers both branches, storing either the incremented first row or the
        // newly built one.
        searchKeyStatRepository.save(searchKeyStat);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        searchKeyStatRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        searchKeyStatRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        searchKeyStatRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }
}
