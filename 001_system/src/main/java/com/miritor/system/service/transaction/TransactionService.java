/*
 * Declares the transaction operations used for billing: lookups by user, subscription plan, order
 * number and payment status; paged and unpaged report queries; batch save and delete; and status
 * updates. TransactionServiceImp implements every method by delegating to TransactionRepository.
 * Page numbers in the paged methods start at 1. Several lookups fix values that do not appear in
 * their signatures, such as a status, an uploading flag or a gateway, as noted on each method.
 */
package com.miritor.system.service.transaction;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.entity.Transaction;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface TransactionService {
    /**
     * The implementation also limits results to the DRARITO gateway and to transactions whose
     * uploading flag is false.
     */
    List<Transaction> getByMpiStatusAndCreatedBillBefore(MpiStatus mpiStatus, Date now);

    Transaction save(Transaction transaction);

    void saveAll(List<Transaction> transactions);

    /**
     * Matches only PENDING transactions that have the given isCheck value.
     */
    Transaction getByUserIdAndSubscriptionPlanIdAndIsCheck(Long userId, String subId, boolean isCheck);

    /**
     * Returns null when no transaction has the id.
     */
    Transaction getById(Long id);

    Transaction getByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatus(Long companyId, Long userId, String subscriptionPlanId, MpiStatus mpiStatus);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * page is one-based; results are sorted by creation date, ascending when isAsc is true.
     */
    Page<TransactionResponse> getPageByUserId(Long userId, Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc);

    /**
     * page is one-based; sortField and isAsc go to the repository query rather than into the
     * Pageable.
     */
    Page<TransactionResponse> getTransactionByUser(Long userId, Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc, String sortField);

    /**
     * Returns the repository's int result unchanged; the status is passed in its string form.
     */
    int updateChargingTransaction(String gidOrderNo, MpiStatus mpiStatus, Long companyId, Long serviceAdminId, Long userId);

    List<Transaction> getAllByCreatedBillBeforeAndUserSubscriptionPlanIdIsNull(Date nowDate, MpiStatus mpiStatus);

    void deleteAll(List<Transaction> transactions);

    /**
     * Matches the given status and gateway with the uploading flag fixed to true.
     */
    List<Transaction> getAllByMpiStatusAndShopOrderNoAndIsUploadingAndPaymentGateway(MpiStatus mpiStatus, PaymentGateway paymentGateway);

    Transaction getByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatusAndPaymentGatewayAndPrice(Long companyId, Long userId, String subId, MpiStatus status, PaymentGateway paymentGateway, int price);

    /**
     * page is one-based; the two gateways, the filters and the sort options are passed to the
     * repository's billing report query.
     */
    Page<TransactionResponse> getPagingByCompanyIdAndServiceAdminIdAndStartDateAndEndDateAndGmoAndGakken(
            Long companyId, Long serviceAdminId, String searchKey,
            String status, int page, int size, boolean isAsc, String sortField, Date fromDate, Date toDate, TypeTransaction typeTransaction,
            MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo);

    void updateTransactionIntoPending(Long id, MpiStatus mpiStatus);

    void updateTransactionMpiStatus(MpiStatus status, MpiStatus pending);

    Transaction getByGidOrderNoAndMpiStatus(String gidOrderNo, MpiStatus pending);

    /**
     * Unpaged counterpart of the billing report page: it takes the same filters, with serviceName
     * in place of status, and returns all matching rows.
     */
    List<TransactionResponse> getAllByCompanyIdOrServiceAdminIdAndSearchKey(
            Long companyId, Long serviceAdminId, String searchKey,
            String serviceName, boolean isAsc, String sortField, Date fromDate, Date toDate, TypeTransaction typeTransaction,
            MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo);

    Transaction getByUserSubscriptionPlanIdAndMpiStatusAndType(Long userSubscriptionPlanId, MpiStatus mpiStatus, TypeTransaction typeTransaction);

    Transaction getByUserSubscriptionPlanIdAndType(Long userSubscriptionPlanId, TypeTransaction typeTransaction);

    List<Transaction> getAllByUserSubscriptionPlanIdInAndMpiStatusAndTypeTransaction(List<Long> userAndSubscriptionPlanIds, MpiStatus mpiStatus, TypeTransaction typeTransaction);

    List<Transaction> getAllByUserSubscriptionPlanIdInAndTypeTransaction(List<Long> userAndSubscriptionPlanIds, TypeTransaction typeTransaction);

    /**
     * Takes a list of accepted statuses and returns a single transaction.
     */
    Transaction getByUserSubscriptionPlanIdAndMpiStatusInAndType(Long userSubscriptionPlanId,
                                                                 List<MpiStatus> synchronizedTransaction, TypeTransaction typeTransaction);

    List<Transaction> getAllByUserSubscriptionPlanIdInAndMpiStatusInAndTypeTransaction(List<Long> transactionWithoutBillingPlanIdSet,
                                                                                       List<MpiStatus> mpiStatusList, TypeTransaction typeTransaction);

    List<Transaction> getAllTransactionByBillDateIsNull();
}
