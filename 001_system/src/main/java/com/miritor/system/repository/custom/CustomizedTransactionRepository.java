/*
 * Declares custom transaction queries: a billing report over a company's transactions, in paged
 * and full-list forms that share the same filters, and a paged transaction history for one user.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.controller.model.reponse.TransactionResponse;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CustomizedTransactionRepository {
    /**
     * gakken and gmo are the payment-gateway values that decide which user fields searchKey is
     * matched against.
     */
    Page<TransactionResponse> getPageBillingReport(Long companyId, Long serviceAdminId, String searchKey, String serviceName, Date fromDate, Date toDate, TypeTransaction typeTransaction, MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo, boolean isAsc, String sortField, Pageable pageable);
    List<TransactionResponse> getBillingReport(Long companyId, Long serviceAdminId, String searchKey, String serviceName, Date fromDate, Date toDate, TypeTransaction typeTransaction, MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo, boolean isAsc, String sortField);

    /**
     * Unlike the billing report, every id must match exactly, and searchKey is matched against the
     * plan name only.
     */
    Page<TransactionResponse> getTransactionByUser(Long userId, Long companyId, Long serviceAdminId, String searchKey, boolean isAsc, String sortField, Pageable pageable);
}
