/*
 * Looks up one search-result setting per company and service admin. Settings can be cleared for a
 * whole company or for one admin, and rows left with serviceAdminId 0 can be moved to a given
 * admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SearchResultSetting;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SearchResultSettingRepository extends PagingAndSortingRepository<SearchResultSetting, Long>{
	SearchResultSetting findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

	/**
	 * A derived delete loads the matching entities and removes each inside its transaction; a
	 * company with no rows leaves nothing to remove.
	 */
	@Transactional
	void deleteByCompanyId(Long companyId);

	@Transactional
	void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

	@Modifying
	@Transactional
	@Query("update SearchResultSetting b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);
}
