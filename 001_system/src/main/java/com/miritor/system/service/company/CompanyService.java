/*
 * Declares the operations for saving, deleting and looking up Company records by id, name, domain,
 * API key, email, id list, company type and status, plus a searched, paged listing.
 * CompanyServiceImpl implements them over CompanyRepository.
 */
package com.miritor.system.service.company;

import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.entity.Company;

import java.util.List;

import org.springframework.data.domain.Page;

public interface CompanyService {

    Company saveAndUpdate(Company company);

    Company getCompanyByIdAndStatus(Long id, int status);

    /**
     * page is one-based and searchKey must be non-null, because the implementation subtracts one
     * for Spring's zero-based page index and trims the key.
     */
    Page<Company> getListCompanyPaging(String searchKey, int page, int size, boolean isAsc);

    Company findCompanyByName(String name);

    Company findExistedDomainByDomain(String domain);

    void delete(Company company);

    Company findByDomainAndStatus(String domain, int status);

    List<Company> getAllByStatus(int status);

    void saveAll(List<Company> companies);

    List<Company> getAllByIdsAndStatus(List<Long> ids, int status);

    Company getByApiKey(String apiKey);

    Company getByEmail(String email);

    List<Company> getAllByIdIn(List<Long> companyIdList);

    List<Company> getAllByIdInAndIsSupportMobileAppIsFalse(List<Long> companyIdList);

    List<Company> getAllByCompanyTypeIsNull();

    List<Company> getAllByCompanyType(CompanyType companyType);

    List<Company> getAllByCompanyTypeAndStatus(CompanyType companyType, int status);
}
