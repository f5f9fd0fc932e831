/*
 * Stores daily search counts per search value, company and service admin, keyed by a String id.
 * Three native SQL lookups match rows whose created_date falls on the day passed in as a string,
 * compared through DATE(). A JPQL query pages summed totals per value. The interface-level
 * @Transactional wraps every method, reads included.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.PagingSearchTermResponse;
import com.miritor.system.entity.SearchTerm;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SearchTermRepository extends PagingAndSortingRepository<SearchTerm, String> {
	@Query(value = "select st.* from search_term st where st.search_value = :searchValue and st.company_id = :companyId and st.service_admin_id = :serviceAdminId and DATE(st.created_date) = :today", nativeQuery = true)
	SearchTerm findOneBySearchValueIgnoreCaseAndCompanyIdAndServiceAdminId(@Param("searchValue") String value, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("today") String today);

	@Query(value = "select st.* from search_term st where st.search_value = :searchValue and st.company_id = :companyId and st.service_admin_id = :serviceAdminId and DATE(st.created_date) = :today", nativeQuery = true)
	List<SearchTerm> findAllBySearchValueIgnoreCaseAndCompanyIdAndServiceAdminId(@Param("searchValue") String value, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("today") String today);

	/**
	 * Builds one PagingSearchTermResponse per distinct searchValue, with numberOfSearch summed
	 * over its rows. Either date bound is skipped when passed as null, and searchKey is a LIKE
	 * pattern the caller builds.
	 */
	@Query("select new com.miritor.system.controller.model.reponse.PagingSearchTermResponse(st.searchValue, SUM(st.numberOfSearch) AS numberOfSearch) from SearchTerm st where "
			+ "st.companyId = :companyId and  st.serviceAdminId = :serviceAdminId and st.searchValue like :searchKey and (:fromDate is null or st.createdDate >= :fromDate) and (:toDate is null or st.createdDate <= :toDate) "
			+ "group by st.searchValue")
	Page<PagingSearchTermResponse> getSearchTermPaging(@Param("companyId") long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("searchKey") String searchKey, @Param("fromDate") Date fromDate, @Param("toDate") Date toDate, Pageable pageable);

	/**
	 * Batch form of the daily lookup: a keyword with no row that day is simply absent from the
	 * result.
	 */
	@Query(value = "select st.* from search_term st where st.search_value in :keyWords and st.company_id = :companyId and st.service_admin_id = :serviceAdminId and DATE(st.created_date) = :today", nativeQuery = true)
	List<SearchTerm> findAllBySearchValueInAndCompanyIdAndServiceAdminId(@Param("keyWords") List<String> keyWords, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("today") String today);
}
