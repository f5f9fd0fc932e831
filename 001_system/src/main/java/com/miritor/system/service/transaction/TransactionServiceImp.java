/*
 * Implements the transaction service by passing each call to TransactionRepository, with no state
 * beyond that injected repository. Most methods forward their arguments unchanged; the rest add
 * fixed filters, convert paging input or reshape arguments before the call. Paged methods turn the
 * caller's one-based page number into Spring's zero-based index. Sorting is either built into the
 * Pageable or left to the repository query through isAsc and sortField. Single-result lookups
 * return whatever the repository returns, except getById, which maps an empty Optional to null.
 */
package com.miritor.system.service.transaction;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.entity.Transaction;
import com.miritor.system.repository.TransactionRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class TransactionServiceImp implements TransactionService {

    /**
     * Field-injected by Spring; every method delegates to it.
     */
    @Autowired
    TransactionRepository transactionRepository;

    @Override
    public List<Transaction> getByMpiStatusAndCreatedBillBefore(MpiStatus mpiStatus, Date date) {
        // The createdBill cutoff is the date argument. False and DRARITO are fixed, so
        // transactions that are uploading or on other gateways are skipped.
        return transactionRepository.findByMpiStatusAndCreatedBillBeforeAndIsUploadingAndPaymentGateway(mpiStatus, date, false, PaymentGateway.DRARITO);
    }

    @Override
    public Transaction save(Transaction transaction) {
        return transactionRepository.save(transaction);
    }

    @Override
    public void saveAll(List<Transaction> transactions) {
        transactionRepository.saveAll(transactions);
    }

    @Override
    public Transaction getByUserIdAndSubscriptionPlanIdAndIsCheck(Long userId, String subId, boolean isCheck) {
        // PENDING is fixed here, so the isCheck match applies only among pending transactions.
        return transactionRepository.findByUserIdAndSubscriptionPlanIdAndIsCheckAndMpiStatus(userId, subId, isCheck, MpiStatus.PENDING);
    }

    @Override
    public Transaction getById(Long id) {
        // findById yields an Optional, and orElse(null) turns a missing row into null, so callers
        // must check for null rather than catch an exception.
        return transactionRepository.findById(id).orElse(null);
    }

    @Override
    public Transaction getByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatus(Long companyId, Long userId, String subscriptionPlanId, MpiStatus mpiStatus) {
        return transactionRepository.findByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatus(companyId, userId, subscriptionPlanId, mpiStatus);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        transactionRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public Page<TransactionResponse> getPageByUserId(Long userId, Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc) {
        // isAsc picks the direction: true sorts the oldest created first, false the newest first.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "createdDate";
        // The one-based page becomes a zero-based index: page 1 with size 20 requests rows 0 to
        // 19, and page 3 requests rows 40 to 59. A page below 1 gives a negative index, which
        // PageRequest.of rejects with IllegalArgumentException; it rejects a size below 1 the same
        // way.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);
        // The search key is wrapped in % wildcards, so "abc" becomes "%abc%" and matches anywhere
        // in the compared text under SQL LIKE. userId is passed after the company and service
        // admin ids, unlike the method's own parameter order.
        return transactionRepository.getPageTransactionByUserId(companyId, serviceAdminId, userId, "%" + searchKey + "%", pageable);
    }

    @Override
    public Page<TransactionResponse> getTransactionByUser(Long userId, Long companyId, Long serviceAdminId, String searchKey, int page, int size, boolean isAsc, String sortField) {
        // The Pageable carries no sort; ordering comes from isAsc and sortField inside the
        // repository query. The search key is passed without wildcards, unlike in getPageByUserId.
        Pageable pageable = PageRequest.of(page - 1, size);
        return transactionRepository.getTransactionByUser(userId, companyId, serviceAdminId, searchKey, isAsc, sortField, pageable);
    }

    @Override
    public int updateChargingTransaction(String gidOrderNo, MpiStatus mpiStatus, Long companyId, Long serviceAdminId, Long userId) {
        // The status is sent as its toString value, so a null mpiStatus throws
        // NullPointerException before the repository is reached; the int result is returned as
        // given.
        return transactionRepository.updateChargingTransaction(gidOrderNo, mpiStatus.toString(), companyId, serviceAdminId, userId);
    }

    @Override
    public List<Transaction> getAllByCreatedBillBeforeAndUserSubscriptionPlanIdIsNull(Date nowDate, MpiStatus mpiStatus) {
        return transactionRepository.findAllByCreatedBillBeforeAndMpiStatusAndUserSubscriptionPlanIdIsNull(nowDate, mpiStatus);
    }

    @Override
    public void deleteAll(List<Transaction> transactions) {
        transactionRepository.deleteAll(transactions);
    }

    @Override
    public List<Transaction> getAllByMpiStatusAndShopOrderNoAndIsUploadingAndPaymentGateway(MpiStatus mpiStatus, PaymentGateway paymentGateway) {
        // The uploading flag is fixed to true, and only the status and gateway are forwarded.
        return transactionRepository.findAllByMpiStatus(mpiStatus, true, paymentGateway);
    }

    @Override
    public Transaction getByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatusAndPaymentGatewayAndPrice(Long companyId, Long userId, String subscriptionPlanId, MpiStatus mpiStatus, PaymentGateway paymentGateway, int price) {
        return transactionRepository.findOneByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatusAndPaymentGatewayAndPrice
                (companyId, userId, subscriptionPlanId, mpiStatus, paymentGateway, price);
    }

    @Override
    public Page<TransactionResponse> getPagingByCompanyIdAndServiceAdminIdAndStartDateAndEndDateAndGmoAndGakken(
            Long companyId, Long serviceAdminId, String searchKey,
            String status, int page, int size, boolean isAsc, String sortField, Date fromDate, Date toDate, TypeTransaction typeTransaction,
            MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo) {
        // Uses the same one-based page conversion as getPageByUserId, with an unsorted Pageable;
        // the repository applies the sorting, the date range, the type, the status and both
        // gateways.
        Pageable pageable = PageRequest.of(page - 1, size);
        return transactionRepository.getPageBillingReport(companyId, serviceAdminId,
                searchKey, status, fromDate, toDate, typeTransaction, mpiStatus, gakken, gmo, isAsc, sortField, pageable);
    }

    @Override
    public void updateTransactionIntoPending(Long id, MpiStatus mpiStatus) {
        // Forwards the id and status to the repository update without loading the transaction
        // first.
        transactionRepository.updateTransactionIntoPending(id, mpiStatus);
    }

    @Override
    public void updateTransactionMpiStatus(MpiStatus status, MpiStatus pending) {
        // The two statuses are forwarded in the order given; the repository query decides which
        // one is the new status.
        transactionRepository.updateTransactionMpiStatus(status, pending);
    }

    @Override
    public Transaction getByGidOrderNoAndMpiStatus(String gidOrderNo, MpiStatus pending) {
        return transactionRepository.findByGidOrderNoAndMpiStatus(gidOrderNo, pending);
    }

    @Override
    public List<TransactionResponse> getAllByCompanyIdOrServiceAdminIdAndSearchKey(Long companyId, Long serviceAdminId, String searchKey, String serviceName, boolean isAsc, String sortField, Date fromDate, Date toDate, TypeTransaction typeTransaction, MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo) {
        // Results are not paged, so every matching row is loaded.
        return transactionRepository.getBillingReport(companyId, serviceAdminId,
                searchKey, serviceName, fromDate, toDate, typeTransaction, mpiStatus, gakken, gmo,isAsc, sortField);
    }

    @Override
    public Transaction getByUserSubscriptionPlanIdAndMpiStatusAndType(Long userSubscriptionPlanId, MpiStatus mpiStatus, TypeTransaction typeTransaction) {
        return transactionRepository.findByUserSubscriptionPlanIdAndMpiStatusAndTypeTransaction(userSubscriptionPlanId, mpiStatus, typeTransaction);
    }

    @Override
    public Transaction getByUserSubscriptionPlanIdAndType(Long userSubscriptionPlanId, TypeTransaction typeTransaction) {
        return transactionRepository.findByUserSubscriptionPlanIdAndTypeTransaction(userSubscriptionPlanId, typeTransaction);
    }

    @Override
    public List<Transaction> getAllByUserSubscriptionPlanIdInAndMpiStatusAndTypeTransaction(List<Long> userAndSubscriptionPlanIds, MpiStatus mpiStatus, TypeTransaction typeTransaction) {
        return transactionRepository.findAllByUserSubscriptionPlanIdInAndMpiStatusAndTypeTransaction(userAndSubscriptionPlanIds, mpiStatus, typeTransaction);
    }

    @Override
    public List<Transaction> getAllByUserSubscriptionPlanIdInAndTypeTransaction(List<Long> userAndSubscriptionPlanIds, TypeTransaction typeTransaction) {
        return transactionRepository.findAllByUserSubscriptionPlanIdInAndTypeTransaction(userAndSubscriptionPlanIds, typeTransaction);
    }

    @Override
    public Transaction getByUserSubscriptionPlanIdAndMpiStatusInAndType(Long userSubscriptionPlanId, List<MpiStatus> mpiStatusList, TypeTransaction typeTransaction) {
        // Accepts several statuses at once, so a list holding two statuses matches a transaction
        // in either one.
        return transactionRepository.findByUserSubscriptionPlanIdAndMpiStatusInAndTypeTransaction(userSubscriptionPlanId, mpiStatusList, typeTransaction);
    }

    @Override
    public List<Transaction> getAllByUserSubscriptionPlanIdInAndMpiStatusInAndTypeTransaction(List<Long> userSubscriptionPlanIds, List<MpiStatus> mpiStatusList, TypeTransaction typeTransaction) {
        return transactionRepository.findByUserSubscriptionPlanIdInAndMpiStatusInAndTypeTransaction(userSubscriptionPlanIds, mpiStatusList, typeTransaction);
    }

    @Override
    public List<Transaction> getAllTransactionByBillDateIsNull() {
        // Takes no filter arguments; the selection is fixed in the repository method.
        return transactionRepository.findAllTransactionByBillingDateIsNull();
    }
}
