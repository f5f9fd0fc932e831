/*
 * Holds sort fields per company and service admin, each with a numeric field code, title, type,
 * ordinal position and default flag. Finders select by field, title or type within that scope, and
 * ordered listings follow ordinalNumber. Two queries skip the admin and return every row with a
 * given type and field for one or several companies. Rows still under serviceAdminId 0 can be
 * moved to an admin, and rows can be deleted per company or per admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SortField;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SortFieldRepository extends PagingAndSortingRepository<SortField, Long>, JpaSpecificationExecutor<SortField> {
	SortField findByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);
	/**
	 * Single-result finders return null when nothing matches and throw when more than one row
	 * matches, so duplicate field codes or titles in one scope break these calls.
	 */
	SortField findByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId);
	Page<SortField> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, Pageable pagable);
	List<SortField> findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);
	SortField findByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);
	List<SortField> findAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);
	SortField findByFieldAndCompanyIdAndServiceAdminIdAndType(int field, Long companyId, Long serviceAdminId, int type);
	SortField findByTitleAndCompanyIdAndServiceAdminIdAndType(String title, Long companyId, Long serviceAdminId, int type);
	List<SortField> findAllByCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(Long companyId, Long serviceAdminId, int type);
	/**
	 * No service admin filter: returns matching rows of every admin in the company.
	 */
	List<SortField> findAllByCompanyIdAndTypeAndField(Long companyId, int type, int field);
	List<SortField> findAllByCompanyIdInAndTypeAndField(List<Long> companyIds, int type, int field);
	/**
	 * With isSortFieldDefault true this finds the one default per type; passing false, or having
	 * two defaults, throws when several rows match.
	 */
	SortField findByCompanyIdAndServiceAdminIdAndTypeAndIsSortFieldDefault(Long companyId, Long serviceAdminId, int type, boolean isSortFieldDefault);

	@Transactional
	void deleteByCompanyId(Long companyId);

	@Transactional
	void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

	/**
	 * Bulk update that bypasses loaded entities; only rows in the company with serviceAdminId 0
	 * change.
	 */
	@Modifying
	@Transactional
	@Query("update SortField b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);
}
