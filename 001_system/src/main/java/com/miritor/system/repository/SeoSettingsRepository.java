/*
 * Holds SEO settings keyed by a String id, read per company and service admin, by page type, or by
 * id and status.
 */
package com.miritor.system.repository;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SeoSettings;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SeoSettingsRepository extends PagingAndSortingRepository<SeoSettings, String> {
	List<SeoSettings> findByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
	/**
	 * findFirst returns a single row even when several share the page type, and null when there is
	 * none.
	 */
	SeoSettings findFirstByCompanyIdAndServiceAdminIdAndTypePage(Long companyId, Long serviceAdminId, Constant.PageType typePage);
	SeoSettings findByIdAndStatus(String id, int status);
}
