/*
 * Spring Data repository for Company, with derived finders by id, name, domain, api key, email and
 * company type, most of them paired with an int status, plus a paged name search. It also accepts
 * JPA Specifications for dynamic filters.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.entity.Company;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyRepository extends PagingAndSortingRepository<Company, Long>, JpaSpecificationExecutor<Company> {

    Company findByIdAndStatus(Long id, int status);

    Company findByNameAndStatus(String name, int status);

    /**
     * Spring ignores the text between find and By, so this runs the same query as
     * findByDomainAndStatus.
     */
    Company findExistedDomainByDomainAndStatus(String domain, int status);

    Company findByDomainAndStatus(String domain, int status);

    /**
     * searchKey is bound unchanged into LIKE, so callers add the % wildcards themselves; paging
     * comes from the Pageable.
     */
    @Query("select c from Company c where c.status = :status and (c.name like :searchKey)")
    Page<Company> getListCompanyPaging(@Param(value = "status") int status, @Param(value = "searchKey") String searchKey, Pageable pageable);

    List<Company> findAllByStatus(int status);

    List<Company> findAllByIdInAndStatus(List<Long> companyIds, int status);

    Company findByApiKeyAndStatus(String apiKey, int status);

    Company findByEmailAndStatus(String email, int status);

    List<Company> findAllByIdIn(List<Long> companyIds);

    /**
     * IsFalse takes no argument, so only listed companies whose isSupportMobileApp is false are
     * returned.
     */
    List<Company> findAllByIdInAndIsSupportMobileAppIsFalse(List<Long> companyIds);

    List<Company> findAllByCompanyTypeIsNull();

    List<Company> findAllByCompanyType(CompanyType companyType);

    List<Company> findAllByCompanyTypeAndStatus(CompanyType companyType, int status);
}
