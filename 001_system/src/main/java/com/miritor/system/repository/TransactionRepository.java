/*
 * Queries and updates payment transactions, keyed by company, service admin, user, subscription
 * plan, user subscription plan and an MpiStatus value. Besides derived finders, it mixes JPQL bulk
 * updates, one native update that refuses to create a second transaction in the same status for a
 * user, and a paged projection into TransactionResponse. More methods come from the
 * CustomizedTransactionRepository fragment, which Spring Data merges into the same proxy. Only the
 * modifying methods declare a transaction here.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.entity.Transaction;
import com.miritor.system.repository.custom.CustomizedTransactionRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface TransactionRepository extends PagingAndSortingRepository<Transaction, Long>,CustomizedTransactionRepository{
	@Override
	@Modifying
	Optional<Transaction> findById(Long id);
	/**
	 * Matches bills created strictly before the cutoff, with the given status, uploading flag and
	 * gateway.
	 */
	List<Transaction> findByMpiStatusAndCreatedBillBeforeAndIsUploadingAndPaymentGateway(MpiStatus mpiStatus, Date createdBill, boolean isUploading, PaymentGateway paymentGateway);
	Transaction findByUserIdAndSubscriptionPlanIdAndIsCheckAndMpiStatus(Long userId, String subscriptionPlanId, boolean isCheck, MpiStatus mpiStatus);
	Transaction findByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatus(Long companyId, Long userId, String subscriptionPlanId, MpiStatus mpiStatus);

	@Modifying
	@Transactional
	@Query("update Transaction b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
	void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

	/**
	 * Returns only transactions tied to a user subscription plan, each paired with its plan and
	 * user plan row through inner joins, so a transaction whose plan or user plan row is missing
	 * is dropped. searchKey reaches LIKE unchanged, so the caller adds any wildcards.
	 */
	@Query("SELECT new com.miritor.system.controller.model.reponse.TransactionResponse(t, sp, usp) from Transaction t, SubscriptionPlan sp, UserAndSubscriptionPlan usp " +
			"where t.userSubscriptionPlanId is not null and t.subscriptionPlanId = sp.id and t.userId = :userId and t.companyId = :companyId " +
			"and t.serviceAdminId = :serviceAdminId and t.userSubscriptionPlanId = usp.id and sp.name like :searchKey")
	Page<TransactionResponse> getPageTransactionByUserId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("userId") Long userId, @Param("searchKey") String searchKey, Pageable page);

	/**
	 * Native update that sets mpi_status on the scope's rows with this gidOrderNo, but only when
	 * the user has no transaction already in that status in the same scope, including the target
	 * row itself. It returns the number of rows changed. For example, if user 7 already holds a
	 * transaction in status s, a call for user 7 with s changes nothing and returns 0. The same 0
	 * comes back when no row has the order number. mpiStatus is a plain String here, written as
	 * given, whereas the JPQL methods take the enum.
	 */
	@Transactional
	@Modifying
	@Query(nativeQuery = true, value = "update transaction set mpi_status = :mpiStatus where not exists (select * from (" +
			"select t.id from transaction t where t.mpi_status = :mpiStatus and t.company_id = :companyId and t.service_admin_id = :serviceAdminId and t.user_id = :userId" +
			") as tr) and gid_order_no = :gidOrderNo and company_id = :companyId and service_admin_id = :serviceAdminId")
	int updateChargingTransaction(@Param("gidOrderNo") String gidOrderNo, @Param("mpiStatus") String mpiStatus,
								  @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
								  @Param("userId") Long userId);

	List<Transaction> findAllByCreatedBillBeforeAndMpiStatusAndUserSubscriptionPlanIdIsNull(Date createdBill, MpiStatus mpiStatus);

	/**
	 * Despite the name, it also requires a non-null shopOrderNo and matches the uploading flag and
	 * payment gateway.
	 */
	@Query("select t from Transaction t where t.mpiStatus = :mpiStatus and t.shopOrderNo is not null and t.isUploading = :isUploading and t.paymentGateway = :paymentGateway")
	List<Transaction> findAllByMpiStatus(@Param("mpiStatus") MpiStatus mpiStatus,
										 @Param("isUploading") boolean isUploading,
										 @Param("paymentGateway") PaymentGateway paymentGateway);

	/**
	 * Single-result finder that also matches on price; more than one match throws
	 * IncorrectResultSizeDataAccessException.
	 */
	Transaction findOneByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatusAndPaymentGatewayAndPrice(Long companyId, Long userId, String subscriptionPlanId, MpiStatus mpiStatus, PaymentGateway paymentGateway, int price);

	/**
	 * Sets whatever status is passed on one transaction by id. The bulk update bypasses the
	 * persistence context, so a Transaction with this id already loaded there keeps its old
	 * status.
	 */
	@Transactional
	@Modifying
	@Query("update Transaction set mpiStatus = :mpiStatus where id = :id")
	void updateTransactionIntoPending(@Param("id") Long id, @Param("mpiStatus") MpiStatus mpiStatus);

	/**
	 * Moves every transaction in mpiStatusCondition to mpiStatusChange across all companies and
	 * admins, with no other filter.
	 */
	@Transactional
	@Modifying
	@Query("update Transaction set mpiStatus = :mpiStatusChange where mpiStatus = :mpiStatusCondition")
	void updateTransactionMpiStatus(@Param("mpiStatusChange") MpiStatus mpiStatusChange, @Param("mpiStatusCondition") MpiStatus mpiStatusCondition);


	Transaction findByGidOrderNoAndMpiStatus(String GidOrderNo, MpiStatus mpiStatus);

	Transaction findByUserSubscriptionPlanIdAndMpiStatusAndTypeTransaction(Long userSubscriptionPlanId, MpiStatus mpiStatus, TypeTransaction typeTransaction);
    Transaction findByUserSubscriptionPlanIdAndTypeTransaction(Long userSubscriptionPlanId, TypeTransaction typeTransaction);
	List<Transaction> findAllByUserSubscriptionPlanIdInAndMpiStatusAndTypeTransaction(List<Long> userSubscriptionPlanId, MpiStatus mpiStatus, TypeTransaction typeTransaction);
	List<Transaction> findAllByUserSubscriptionPlanIdInAndTypeTransaction(List<Long> userSubscriptionPlanId, TypeTransaction typeTransaction);
	/**
	 * Single result across several statuses: if the user plan has transactions of this type in two
	 * of the listed statuses, Spring Data throws instead of choosing one.
	 */
	Transaction findByUserSubscriptionPlanIdAndMpiStatusInAndTypeTransaction(Long userSubscriptionPlanId, List<MpiStatus> mpiStatuses, TypeTransaction typeTransaction);
	List<Transaction> findByUserSubscriptionPlanIdInAndMpiStatusInAndTypeTransaction(List<Long> userSubscriptionPlanIds, List<MpiStatus> mpiStatuses, TypeTransaction typeTransaction);

	/**
	 * Scans transactions of every company for a missing billingDate.
	 */
	@Query("select t from Transaction t where t.billingDate is null")
	List<Transaction> findAllTransactionByBillingDateIsNull();



}
