/*
 * Keeps keyword statistics per company and service admin. It offers single and date-ordered
 * lookups by keyword and a top list by count. It also moves rows from admin 0 to a real admin and
 * deletes per company or per admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SearchKeyStat;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SearchKeyStatRepository extends PagingAndSortingRepository <SearchKeyStat, Long> {
	/**
	 * Returns null when no row exists and throws if the keyword has several rows for the pair; the
	 * list variant below returns all of them, oldest createdDate first.
	 */
	SearchKeyStat findByKeywordAndCompanyIdAndServiceAdminId(String keyword, long company, long serviceAdminId);
	List<SearchKeyStat> findAllByKeywordAndCompanyIdAndServiceAdminIdOrderByCreatedDate(String keyword, long company, long serviceAdminId);
	/**
	 * Caps the result at 50 rows, highest count first.
	 */
	List<SearchKeyStat> findTop50ByCompanyIdAndServiceAdminIdOrderByCountDesc(long companyId, long serviceAdminId);

	@Modifying
	@Transactional
	@Query("update SearchKeyStat b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

	@Transactional
	void deleteByCompanyId(Long companyId);

	@Transactional
	void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
