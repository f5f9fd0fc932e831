/*
 * Records how often keywords are searched, keeping one SearchTerm per value for each company,
 * service admin and UTC day. saveKeywordsSearch loads today's terms for the given keywords, then
 * passes each keyword to createOrUpdateSearchTerm, which either creates a term with count 1 or
 * increments the existing one. All results are saved in one batch.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.SearchTerm;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.service.search_term.SearchTermService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchTermHelper {

    @Autowired
    private SearchTermService searchTermService;
    @Autowired
    private SearchTermHelper searchTermHelper;

    /**
     * A null term makes a new record whose value is trimmed and lowercased (e.g. " Java " becomes
     * "java"); a non-null term only has its count raised by one.
     */
    public SearchTerm createOrUpdateSearchTerm(SearchTerm searchTerm, ServiceAdmin serviceAdmin, String searchKey){
        if (searchTerm == null) {
            searchTerm = new SearchTerm();
            searchTerm.setId(CommonUtil.generateUUID());
            searchTerm.setSearchValue(searchKey.trim().toLowerCase());
            searchTerm.setNumberOfSearch(1);
            searchTerm.setCreatedDate(DateUtil.convertToUTC(new Date()));
            searchTerm.setCompanyId(serviceAdmin.getCompanyId());
            searchTerm.setServiceAdminId(serviceAdmin.getId());
        } else {
            searchTerm.setNumberOfSearch(searchTerm.getNumberOfSearch() + 1);
        }
        return searchTerm;
    }

    public void saveKeywordsSearch(List<String> keyWords, ServiceAdmin serviceAdmin){
//        Get date UTC
        SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("yyyy-MM-dd");
        // The day is formatted as yyyy-MM-dd, e.g. "2000-01-31", so the query can match terms
        // created on that date.
        String today = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));

        List<SearchTerm> searchTermList = searchTermService.getAllBySearchValueInAndCompanyIAndServiceAdminId(keyWords,
                serviceAdmin.getCompanyId(), serviceAdmin.getId(), today);

        // Terms are grouped by stored value; when a group has several rows, only the first one is
        // updated.
        Map<String, List<SearchTerm>> mapSearchTerm = searchTermList.stream()
                .collect(Collectors.groupingBy(SearchTerm::getSearchValue));
        List<SearchTerm> searchTerms = new ArrayList<>();
        // Each keyword is processed on its own, so a keyword listed twice is counted twice: an
        // existing term is incremented twice and added to the list twice, while a missing one
        // yields two new terms with count 1.
        keyWords.forEach(key -> {
            List<SearchTerm> searchTermFound = mapSearchTerm.get(key);
            SearchTerm searchTerm = null;
            if(searchTermFound != null && !searchTermFound.isEmpty()){
                searchTerm = searchTermFound.get(0);
            }
            searchTerm = searchTermHelper.createOrUpdateSearchTerm(searchTerm, serviceAdmin, key);
            searchTerms.add(searchTerm);
        });
        // An empty keyword list skips the save, but the lookup query above still runs.
        if(!searchTerms.isEmpty()){
            this.searchTermService.saveAll(searchTerms);
        }
    }

}
