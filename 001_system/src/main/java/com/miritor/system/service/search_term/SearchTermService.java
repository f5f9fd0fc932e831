/*
 * Contract for recording search terms and reading them back per company and service admin. Terms
 * can be read by value for a given date string, or as sorted and filtered pages of
 * PagingSearchTermResponse rows.
 */
package com.miritor.system.service.search_term;

import com.miritor.system.controller.model.reponse.PagingSearchTermResponse;
import com.miritor.system.entity.SearchTerm;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface SearchTermService {
    SearchTerm getOneBySearchValueAndCompanyIdAndServiceAdminId(String searchValue, Long companyId, Long serviceAdminId, String date);

    List<SearchTerm> getBySearchValueAndCompanyIdAndServiceAdminId(String searchValue, Long companyId, Long serviceAdminId, String date);

    void save(SearchTerm searchTerm);

    void saveAll(List<SearchTerm> searchTerms);

    /**
     * page counts from 1, and in the implementation sortField only chooses between searchValue and
     * numberOfSearch.
     */
    Page<PagingSearchTermResponse> getSearchTermPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey, Date fromDate, Date toDate, String sortField);

    List<SearchTerm> getAllBySearchValueInAndCompanyIAndServiceAdminId(List<String> listTerm, Long companyId, Long serviceAdminId, String date);
}
