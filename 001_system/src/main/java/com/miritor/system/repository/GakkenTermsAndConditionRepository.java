/*
 * Fetches terms by status, or the first match for a company and service admin, so duplicates in
 * that scope yield one row instead of an exception.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.GakkenTermsAndCondition;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GakkenTermsAndConditionRepository extends PagingAndSortingRepository<GakkenTermsAndCondition, Long> {
    GakkenTermsAndCondition findByStatus(int status);

    GakkenTermsAndCondition findFirstByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);
}
