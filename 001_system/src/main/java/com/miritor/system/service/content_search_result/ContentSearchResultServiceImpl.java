/*
 * Implements the search-result content service by forwarding each call to
 * ContentSearchResultRepository, adding no logic of its own. Only two list queries are ordered by
 * ordinal number: the one for a search result and the one for a company and admin. Spring Data
 * sorts these ascending when no direction is given. The id-list and company-wide queries carry no
 * order, so callers that need a sequence must sort those themselves.
 */
package com.miritor.system.service.content_search_result;

import com.miritor.system.entity.ContentSearchResult;
import com.miritor.system.repository.ContentSearchResultRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentSearchResultServiceImpl implements ContentSearchResultService {
    /**
     * The injected repository is the only state of this bean and is shared by every method.
     */
    @Autowired
    ContentSearchResultRepository contentSearchResultRepository;

    @Override
    public ContentSearchResult saveAndUpdate(ContentSearchResult contentSearchResult) {
        // Spring Data's save may return a different instance than the one passed in, for example
        // one carrying a generated id, so callers should keep the returned entity.
        return contentSearchResultRepository.save(contentSearchResult);
    }

    @Override
    public List<ContentSearchResult> saveAndUpdate(List<ContentSearchResult> contentSearchResult) {
        return (List<ContentSearchResult>) contentSearchResultRepository.saveAll(contentSearchResult);
    }

    @Override
    public void delete(ContentSearchResult contentSearchResult) {
        contentSearchResultRepository.delete(contentSearchResult);
    }

    @Override
    public ContentSearchResult getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return contentSearchResultRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public ContentSearchResult getByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId) {
        return contentSearchResultRepository.findByFieldAndCompanyIdAndServiceAdminId(field, companyId, serviceAdminId);
    }

    @Override
    public List<ContentSearchResult> getListBySearchResultIdAndCompanyIdAndServiceAdminId(Long searchResultId, Long companyId, Long serviceAdminId) {
        // The derived query names no sort direction, so Spring Data sorts ascending, the same as
        // the explicit Asc query below.
        return contentSearchResultRepository.findAllBySearchResultIdAndCompanyIdAndServiceAdminIdOrderByOrdinalNumber(searchResultId,companyId,serviceAdminId);
    }

    @Override
    public List<ContentSearchResult> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return contentSearchResultRepository.findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumberAsc(companyId, serviceAdminId);
    }

    @Override
    public ContentSearchResult getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId) {
        return contentSearchResultRepository.findByTitleAndCompanyIdAndServiceAdminId(title, companyId, serviceAdminId);
    }

    @Override
    public List<ContentSearchResult> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        // Ids outside the given company and admin are left out of the result, and no error is
        // raised for them.
        return contentSearchResultRepository.findAllByIdInAndCompanyIdAndServiceAdminId(ids, companyId, serviceAdminId);
    }

    @Override
    public void deleteAll(List<ContentSearchResult> contentSearchResults) {
        contentSearchResultRepository.deleteAll(contentSearchResults);
    }

    @Override
    public List<ContentSearchResult> getAllByCompanyId(Long companyId) {
        // Returns entries for the whole company, across every service admin, with no ordering.
        return contentSearchResultRepository.findAllByCompanyId(companyId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId){
        // Runs the repository's bulk update for the company. Which rows change and what they are
        // set to is defined by that repository query.
        contentSearchResultRepository.updateServiceAdminId(companyId,serviceAdminId);
    }

}
