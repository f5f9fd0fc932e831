/*
 * Spring Data repository for SearchBox rows, with every query scoped by company and, except
 * findAllByCompanyIdAndStatus, also by service admin. The caller always passes the status rather
 * than the query fixing it. Finders without @Query are derived from their method names. The paged
 * listings use JPQL whose label filter is a LIKE on a pattern the caller builds.
 * updateServiceAdminId moves rows still owned by admin 0 onto a real admin.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SearchBox;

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
public interface SearchBoxRepository extends PagingAndSortingRepository<SearchBox, Long>,
		JpaSpecificationExecutor<SearchBox> {
	/**
	 * Single-result derived finders like this one return null when nothing matches and throw when
	 * several rows match.
	 */
	SearchBox findByIdAndCompanyIdAndServiceAdminIdAndStatus(Long id, Long companyId, Long serviceAdminId, int status);

	/**
	 * searchKey is bound as-is, so the caller supplies any % wildcards. "%news%" matches a label
	 * "Top news", while "news" matches only a label equal to "news".
	 */
	@Query("select s from SearchBox s where s.companyId=:companyId and s.serviceAdminId = :serviceAdminId and s.status = :status and s.label like :searchKey ")
	Page<SearchBox> findAllByCompanyIdAndServiceAdminIdAndStatus(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status,
			@Param("searchKey") String searchKey, Pageable pageable);

	/**
	 * Uses the same label filter as the listing above, narrowed further to boxes whose
	 * isForHashTag equals the flag.
	 */
	@Query("select s from SearchBox s where s.companyId=:companyId and s.serviceAdminId = :serviceAdminId and s.status = :status and s.label like :searchKey and s.isForHashTag = :isForHashTag ")
	Page<SearchBox> findAllByCompanyIdAndServiceAdminIdAndStatusAndIsForHashTag(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status,
			@Param("searchKey") String searchKey, @Param("isForHashTag") boolean isForHashTag, Pageable pageable);

	List<SearchBox> findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(List<Long> searchBoxIds, Long companyId, Long serviceAdminId, int status);

	List<SearchBox> findAllByCompanyIdAndServiceAdminIdAndStatus(Long companyId, Long serviceAdminId, int status);

	List<SearchBox> findAllByCompanyIdAndServiceAdminIdAndStatusAndIsForHashTag(Long companyId, Long serviceAdminId, int status, boolean isForHashTag);

	List<SearchBox> findAllByCompanyIdAndStatus(Long companyId, int status);

	SearchBox findByLabelAndCompanyIdAndServiceAdminIdAndStatus(String name, Long companyId, Long serviceAdminId, int status);

	List<SearchBox> findAllByCompanyIdAndServiceAdminIdAndTypeAndStatus(Long companyId, Long serviceAdminId, int type, int status);

	@Modifying
	@Transactional
	@Query("update SearchBox b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

	/**
	 * Expects at most one hashtag box per company, admin and status; a second match makes the call
	 * throw.
	 */
	SearchBox findOneByCompanyIdAndServiceAdminIdAndIsForHashTagAndStatus(Long companyId, Long serviceAdminId, boolean isForHashTag, int status);
}
