/*
 * Implements the search-term contract over SearchTermRepository. Lookups and single or batch saves
 * pass straight through, while the paging call first turns its request parameters into a Pageable
 * and a LIKE pattern. The constructor-supplied repository is the only state the class holds.
 */
package com.miritor.system.service.search_term;

import com.miritor.system.controller.model.reponse.PagingSearchTermResponse;
import com.miritor.system.entity.SearchTerm;
import com.miritor.system.repository.SearchTermRepository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class SearchTermServiceImpl implements SearchTermService {
    private SearchTermRepository searchTermRepository;

    SearchTermServiceImpl(SearchTermRepository searchTermRepository) {
        this.searchTermRepository = searchTermRepository;
    }

    @Override
    public SearchTerm getOneBySearchValueAndCompanyIdAndServiceAdminId(String searchValue, Long companyId, Long serviceAdminId, String date) {
        return searchTermRepository.findOneBySearchValueIgnoreCaseAndCompanyIdAndServiceAdminId(searchValue, companyId, serviceAdminId, date);
    }

    @Override
    public List<SearchTerm> getBySearchValueAndCompanyIdAndServiceAdminId(String searchValue, Long companyId, Long serviceAdminId, String date) {
        return searchTermRepository.findAllBySearchValueIgnoreCaseAndCompanyIdAndServiceAdminId(searchValue, companyId, serviceAdminId, date);
    }

    @Override
    public void save(SearchTerm searchTerm) {
        searchTermRepository.save(searchTerm);
    }

    @Override
    public void saveAll(List<SearchTerm> searchTerms) {
        searchTermRepository.saveAll(searchTerms);
    }

    @Override
    public Page<PagingSearchTermResponse> getSearchTermPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey, Date fromDate, Date toDate, String sortField) {
        // isAsc true sorts ascending and false sorts descending, on whichever field the switch
        // below settles on.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // Only the exact string searchValue is kept. Any other value, for example createdDate or
        // an empty string, falls back to numberOfSearch, so only these two property names reach
        // the Pageable. A null sortField throws NullPointerException at the switch.
        switch (sortField) {
            case "searchValue":
                sortField = "searchValue";
                break;
            default:
                sortField = "numberOfSearch";
                break;
        }
        // Callers send 1-based page numbers, so page 1 becomes index 0. A page below 1 or a size
        // below 1 makes PageRequest.of throw IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sortField);
        // The search key is wrapped in % wildcards for a contains match, so shoe becomes %shoe%.
        return searchTermRepository.getSearchTermPaging(companyId, serviceAdminId, "%" + searchKey + "%", fromDate,toDate, pageable);
    }

    @Override
    public List<SearchTerm> getAllBySearchValueInAndCompanyIAndServiceAdminId(List<String> listTerm, Long companyId, Long serviceAdminId, String date) {
        return searchTermRepository.findAllBySearchValueInAndCompanyIdAndServiceAdminId(listTerm, companyId, serviceAdminId, date);
    }
}
