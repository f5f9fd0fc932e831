/*
 * Implements CompanyService as a Spring service that forwards each call to CompanyRepository and
 * adds only fixed arguments. The domain, name, API key, email and paged-listing lookups pin the
 * status to Constant.Status.ACTIVE instead of taking it from the caller. The other lookups either
 * pass the caller's status through or filter on no status at all. Only the paged listing builds
 * its own sort and search pattern.
 */
package com.miritor.system.service.company;

import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Company;
import com.miritor.system.repository.CompanyRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class CompanyServiceImpl implements CompanyService {

    @Autowired
    CompanyRepository companyRepository;

    @Override
    public Company saveAndUpdate(Company company) {
        return companyRepository.save(company);
    }

    @Override
    public Company getCompanyByIdAndStatus(Long id, int status) {
        return companyRepository.findByIdAndStatus(id, status);
    }

    @Override
    public Page<Company> getListCompanyPaging(String searchKey, int page, int size, boolean isAsc) {
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "createdDate";
        // Callers count pages from 1 but PageRequest is zero-based, so page 1 becomes index 0.
        // Page 0 gives -1, and PageRequest.of then throws IllegalArgumentException, as it also
        // does for a size below 1. Rows sort on createdDate in the direction that isAsc picks.
        Pageable pageRequest = PageRequest.of(page - 1, size, direction, sort);
        // The trimmed key is wrapped in % wildcards for a LIKE-style match, so " acme " becomes
        // "%acme%". A null key throws NullPointerException at trim.
        return companyRepository.getListCompanyPaging(Constant.Status.ACTIVE.getValue(), "%" + searchKey.trim() + "%", pageRequest);
    }

    @Override
    public Company findExistedDomainByDomain(String domain) {
        // The status argument is fixed to ACTIVE here; findByDomainAndStatus is the lookup that
        // lets the caller choose the status for a domain.
        return companyRepository.findExistedDomainByDomainAndStatus(domain, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Company findCompanyByName(String name) {
        return companyRepository.findByNameAndStatus(name, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void delete(Company company) {
        companyRepository.delete(company);
    }

    @Override
    public Company findByDomainAndStatus(String domain, int status) {
        return companyRepository.findByDomainAndStatus(domain, status);
    }

    @Override
    public List<Company> getAllByStatus(int status) {
        return companyRepository.findAllByStatus(status);
    }

    @Override
    public void saveAll(List<Company> companies) {
        companyRepository.saveAll(companies);
    }

    @Override
    public List<Company> getAllByIdsAndStatus(List<Long> ids, int status) {
        return companyRepository.findAllByIdInAndStatus(ids, status);
    }

    @Override
    public Company getByApiKey(String apiKey) {
        // As with the name, email and domain lookups, the status is fixed to ACTIVE.
        return companyRepository.findByApiKeyAndStatus(apiKey, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Company getByEmail(String email) {
        return companyRepository.findByEmailAndStatus(email, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Company> getAllByIdIn(List<Long> companyIdList) {
        return companyRepository.findAllByIdIn(companyIdList);
    }

    @Override
    public List<Company> getAllByIdInAndIsSupportMobileAppIsFalse(List<Long> companyIdList) {
        return companyRepository.findAllByIdInAndIsSupportMobileAppIsFalse(companyIdList);
    }

    @Override
    public List<Company> getAllByCompanyTypeIsNull() {
        return companyRepository.findAllByCompanyTypeIsNull();
    }

    @Override
    public List<Company> getAllByCompanyType(CompanyType companyType) {
        return companyRepository.findAllByCompanyType(companyType);
    }

    @Override
    public List<Company> getAllByCompanyTypeAndStatus(CompanyType companyType, int status) {
        return companyRepository.findAllByCompanyTypeAndStatus(companyType, status);
    }
}
