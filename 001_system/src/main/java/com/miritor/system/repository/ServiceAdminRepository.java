/*
 * Queries ServiceAdmin accounts, filtering by status in every declared method and by company in
 * most. Lookups go by path, name, email, external reference, account type or flags.
 * JpaSpecificationExecutor adds criteria-based queries. The JPQL queries at the end find admins
 * with the given status that lack a related row: a custom email of a type, a hashtag search box, a
 * hashtag setting, or SEO settings.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.entity.ServiceAdmin;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ServiceAdminRepository extends PagingAndSortingRepository<ServiceAdmin, Long>,
		JpaSpecificationExecutor<ServiceAdmin> {
	/**
	 * Single-result lookups like this return null when nothing matches and throw if several admins
	 * in the company and status share the value.
	 */
	ServiceAdmin findByPathAndCompanyIdAndStatus(String path, Long companyId, int status);

	ServiceAdmin findByNameAndCompanyIdAndStatus(String name, Long companyId, int status);

	ServiceAdmin findByEmailAndCompanyIdAndStatus(String email, Long companyId, int status);

	ServiceAdmin findByIdAndCompanyIdAndStatus(Long id, Long companyId, int status);

	List<ServiceAdmin> findByIdInAndStatus(List<Long> ids, int status);

	/**
	 * searchKey goes straight into LIKE, so the caller adds wildcards; only name is searched.
	 */
	@Query("select s from ServiceAdmin s where s.companyId = :companyId and s.status = :status and (s.name like :searchKey)")
	Page<ServiceAdmin> getListServiceAdminPagingAndCompanyId(@Param("companyId") Long companyId, @Param("status") int status,
			@Param("searchKey") String searchKey, Pageable pageable);

	List<ServiceAdmin> findByStatus(int status);

	List<ServiceAdmin> findByIdInAndCompanyIdAndStatus(List<Long> ids, Long companyId, int status);

	List<ServiceAdmin> findByCompanyIdAndStatus(Long companyId, int status);

	List<ServiceAdmin> findByPathInAndCompanyIdAndStatus(List<String> path, Long companyId, int status);

	List<ServiceAdmin> findByStatusAndAccountTypeIsNull(int status);

	List<ServiceAdmin> findByAccountTypeAndStatus(AccountType accountType, int status);

	/**
	 * Not limited to a company: returns the first admin with this path and domain type across all
	 * companies.
	 */
	ServiceAdmin findFirstByPathAndDomainTypeAndStatus(String path, DomainType domainType, int status);

	List<ServiceAdmin> findByServiceIdRefInAndCompanyIdAndStatus(List<String> serviceId, Long companyId, int status);

	List<ServiceAdmin> findByStatusAndServiceIdRefIsNull(int status);

	ServiceAdmin findByServiceIdRefAndCompanyIdAndStatus(String serviceId, Long companyId, int status);

	List<ServiceAdmin> findAllByStatusAndCustomNameIsNotNull(int status);
	List<ServiceAdmin> findAllByCompanyIdInAndStatus(List<Long> companyIds, int status);

	List<ServiceAdmin> findByAccountTypeAndIsActiveForgotPasswordAndStatus(AccountType accountType, boolean isActiveForgotPassword, int status);
	List<ServiceAdmin> findByIsEncryptAndStatus(boolean isEncrypt, int status);

	/**
	 * Anti-join: an admin is kept when no CustomSentEmail of the given type points at its id,
	 * whatever that email row's own state.
	 */
	@Query(value = "select sa from ServiceAdmin sa where not exists(select cu.id from CustomSentEmail cu "
		+ "where cu.serviceAdminId = sa.id "
		+ "and cu.type = :type) and sa.status = :status")
	List<ServiceAdmin> getServiceAdminCustomSendEmailRegisterNotExist(@Param("type") int type, int status);

	/**
	 * Same anti-join as above, further limited to admins whose isShowSubscriptionStatus equals the
	 * flag.
	 */
	@Query(value = "select sa from ServiceAdmin sa where not exists(select cu.id from CustomSentEmail cu "
			+ "where cu.serviceAdminId = sa.id "
			+ "and cu.type = :type) and sa.status = :status and sa.isShowSubscriptionStatus = :isShowSubscriptionStatus")
	List<ServiceAdmin> getServiceAdminCustomSendEmailTypeNotExist(@Param("type") int type, int status, boolean isShowSubscriptionStatus);

	/**
	 * SearchBox status is not checked, so any box with the flag makes the admin drop out, whatever
	 * that box's status.
	 */
	@Query(value = "select sa from ServiceAdmin sa where not exists (select sb.id from SearchBox sb "
			+ "where sb.serviceAdminId = sa.id "
			+ "and sb.isForHashTag = :isForHashTag) and sa.status = :status")
	List<ServiceAdmin> findAllByNothaveSearchBoxHashTag(@Param("isForHashTag") boolean isForHashTag, @Param("status") int status);

	@Query(value = "select sa from ServiceAdmin sa where not exists (select hts.id from HashTagSetting hts "
			+ "where hts.serviceAdminId = sa.id) and sa.status = :status")
	List<ServiceAdmin> findAllByNotHaveHashTagSetting(@Param("status") int status);

	/**
	 * Unlike the NOT EXISTS queries above, this compares against every serviceAdminId in
	 * SeoSettings, regardless of that row's company or status.
	 */
	@Query(value = "SELECT sa FROM ServiceAdmin sa WHERE sa.id NOT IN (SELECT ss.serviceAdminId FROM SeoSettings ss) and sa.status = :status")
	List<ServiceAdmin> findServiceAdminsNotHaveSeoSettings(@Param("status") int status);
}
