/*
 * Declares the storage operations for search-result content entries, scoped by company and service
 * admin. It covers saving one entry or a list, deleting, lookups by id, field, title, parent
 * search result or a list of ids, a company-wide listing, and reassigning the service admin across
 * a company.
 */
package com.miritor.system.service.content_search_result;

import com.miritor.system.entity.ContentSearchResult;

import java.util.List;

public interface ContentSearchResultService {
    ContentSearchResult saveAndUpdate(ContentSearchResult contentSearchResult);

    List<ContentSearchResult> saveAndUpdate(List<ContentSearchResult> contentSearchResult);

    void delete(ContentSearchResult contentSearchResult);

    /**
     * Single-entity lookups return one entry, so a caller expects at most one match for the given
     * keys within the company and admin scope.
     */
    ContentSearchResult getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    ContentSearchResult getByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId);

    /**
     * Returns every entry belonging to one search result, ordered by its ordinal number.
     */
    List<ContentSearchResult> getListBySearchResultIdAndCompanyIdAndServiceAdminId(Long searchResultId, Long companyId, Long serviceAdminId);

    List<ContentSearchResult> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    ContentSearchResult getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);

    List<ContentSearchResult> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    void deleteAll(List<ContentSearchResult> contentSearchResults);

    List<ContentSearchResult> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

}
