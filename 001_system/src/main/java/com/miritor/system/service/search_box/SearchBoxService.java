/*
 * Declares the operations on SearchBox records scoped by company and service admin. It covers
 * saving and deleting, single and bulk lookups, paged searches with a text filter, and a bulk
 * reassignment of the service admin for a company.
 */
package com.miritor.system.service.search_box;

import com.miritor.system.entity.SearchBox;

import java.util.List;

import org.springframework.data.domain.Page;

public interface SearchBoxService {
    
    SearchBox saveAndUpdate (SearchBox objectType);
    
    void delete (SearchBox objectType);
    
    SearchBox getByIdAndCompanyIdAndServiceAdminId (Long id, Long companyId, Long serviceAdminId);
    
    /**
     * The page number is one-based and searchKey must not be null, because SearchBoxServiceImpl
     * subtracts one from page and calls trim on searchKey before adding % wildcards.
     */
    Page<SearchBox> getListByCompanyIdAndServiceAdminId (Long companyId, Long serviceAdminId, int page , int limit, String searchKey, boolean isAsc);
    
    List<SearchBox> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);
    
    List<SearchBox> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    
    List<SearchBox> getAllByCompanyId(Long companyId);
    
    SearchBox getByLabelAndCompanyIdAndServiceAdminId(String label, Long companyId, Long serviceAdminId);
    
    List<SearchBox> saveAll(List<SearchBox> objectTypes);
    
    List<SearchBox> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int Type);
    
    /**
     * SearchBoxServiceImpl passes the company id, the new service admin id and the active status
     * value to the repository update.
     */
    void updateServiceAdminId(Long companyId, Long serviceAdminId);
    
    /**
     * Unlike the other lookups, this one takes its status from the caller instead of fixing it to
     * active.
     */
    SearchBox getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(Long companyId, Long serviceAdminId, boolean isHashTag,int status);

    Page<SearchBox> getListByCompanyIdAndServiceAdminIdAndIsForHashTag(Long companyId, Long serviceAdminId, int page, int limit, String searchKey, boolean isAsc, boolean isForHashTag);

    List<SearchBox> getAllByCompanyIdAndServiceAdminIdAndIsForHashTag(Long companyId, Long serviceAdminId, boolean isForHashTag);
}
