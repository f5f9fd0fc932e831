/*
 * Runs JPQL reports over transactions, left-joining subscription plan, user, user subscription
 * plan, coupon and service admin, and builds each row into a TransactionResponse through a
 * constructor expression. The two billing-report methods share one filter text. The paged one also
 * runs a count query over the same FROM and WHERE, so the page total matches the rows.
 * getTransactionByUser follows the same pattern with a narrower filter, and each method sorts by
 * t.createdDate in the requested direction.
 */
package com.miritor.system.repository.custom;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.controller.model.reponse.TransactionResponse;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class CustomizedTransactionRepositoryImpl implements CustomizedTransactionRepository {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<TransactionResponse> getPageBillingReport(Long companyId, Long serviceAdminId, String searchKey, String serviceName, Date fromDate, Date toDate, TypeTransaction typeTransaction, MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo, boolean isAsc, String sortField, Pageable pageable) {
        String typeSort = isAsc ? "ASC" : "DESC";
        // The switch has only a default branch, so whatever sortField holds, the ORDER BY column
        // becomes t.createdDate. sortField must still be non-null, since trim() is called on it
        // first.
        switch (sortField.trim()) {
            default:
                sortField = "t.createdDate";
                String getSql = "SELECT new com.miritor.system.controller.model.reponse.TransactionResponse(t, sp, s, usp, uc, u)";
                String countAll = "SELECT count(t.id)";
                // A null fromDate, toDate, serviceAdminId, typeTransaction or mpiStatus switches
                // its clause off, while companyId always applies. searchKey matches user fullName
                // or gakkenId on gakken transactions, username or fullName on gmo ones, and order
                // id, plan name or coupon name on any transaction. The s.name and
                // userSubscriptionPlanId conditions drop transactions that have no service admin
                // or no user subscription plan. Coupons join on usp.firstUserSubscriptionPlanId,
                // so a transaction with several matching coupon rows appears once per row.
                String sql = " FROM Transaction t LEFT JOIN SubscriptionPlan sp ON t.subscriptionPlanId = sp.id LEFT JOIN User u ON t.userId = u.id LEFT JOIN UserAndSubscriptionPlan usp ON t.userSubscriptionPlanId = usp.id LEFT JOIN UserAndCoupon uc ON uc.userSubscriptionPlanId = usp.firstUserSubscriptionPlanId LEFT JOIN ServiceAdmin s ON t.serviceAdminId = s.id WHERE (:fromDate is null or t.billingDate >= :fromDate) and (:toDate is null or t.billingDate <= :toDate) AND  t.companyId = :companyId AND (:serviceAdminId is null or t.serviceAdminId = :serviceAdminId) AND ( ((t.paymentGateway = :gakken and (u.fullName like :searchKey or u.gakkenId like :searchKey)) or   (t.paymentGateway = :gmo and u.username is not null and u.username like :searchKey) or   (t.paymentGateway = :gmo and u.fullName is not null and u.fullName like :searchKey)) or  usp.orderId like :searchKey or sp.name like :searchKey or uc.couponName like :searchKey) AND s.name like :serviceName AND (:typeTransaction is null or t.typeTransaction = :typeTransaction) and t.userSubscriptionPlanId is not null and (:mpiStatus is null or t.mpiStatus = :mpiStatus) ORDER BY %s %s";

                sql = String.format(sql, sortField, typeSort);
                TypedQuery<TransactionResponse> queryGetTransaction = entityManager.createQuery(getSql + sql, TransactionResponse.class);
                queryGetTransaction.setParameter("serviceAdminId", serviceAdminId);
                queryGetTransaction.setParameter("companyId", companyId);
                queryGetTransaction.setParameter("gakken", gakken);
                queryGetTransaction.setParameter("gmo", gmo);
                // Both text filters are substring matches. A null searchKey or serviceName is
                // concatenated as the word null, so it only matches values that contain that word.
                queryGetTransaction.setParameter("searchKey", "%"+searchKey+"%");
                queryGetTransaction.setParameter("serviceName", "%"+serviceName+"%");
                queryGetTransaction.setParameter("typeTransaction", typeTransaction);
                queryGetTransaction.setParameter("mpiStatus", mpiStatus);
                queryGetTransaction.setParameter("fromDate", fromDate);
                queryGetTransaction.setParameter("toDate", toDate);

                // The offset is pageSize times the zero-based pageNumber; for example, page 2 of
                // size 20 starts at row 40.
                queryGetTransaction.setFirstResult(pageable.getPageSize() * pageable.getPageNumber());
                queryGetTransaction.setMaxResults(pageable.getPageSize());

                // The count runs over the same formatted text, ORDER BY included, and counts t.id
                // across joined rows. A transaction repeated by the coupon join is therefore
                // counted as often as it is listed. Every parameter is bound again because each
                // query holds its own bindings.
                TypedQuery<Long> queryCount = entityManager.createQuery(countAll + sql, Long.class);
                queryCount.setParameter("serviceAdminId", serviceAdminId);
                queryCount.setParameter("companyId", companyId);
                queryCount.setParameter("gakken", gakken);
                queryCount.setParameter("gmo", gmo);
                queryCount.setParameter("searchKey", "%"+searchKey+"%");
                queryCount.setParameter("serviceName", "%"+serviceName+"%");
                queryCount.setParameter("typeTransaction", typeTransaction);
                queryCount.setParameter("mpiStatus", mpiStatus);
                queryCount.setParameter("fromDate", fromDate);
                queryCount.setParameter("toDate", toDate);
                List<TransactionResponse> transactionList = queryGetTransaction.getResultList();
                // A JPQL count always yields one row, so getSingleResult returns zero rather than
                // failing when nothing matches.
                Long total = queryCount.getSingleResult();
                return new PageImpl<>(transactionList, pageable, total);
        }
    }

    /**
     * Applies the same filters and sort as getPageBillingReport but returns every matching row,
     * with no paging or count. The two query strings must stay identical for both reports to
     * agree.
     */
    @Override
    public List<TransactionResponse> getBillingReport(Long companyId, Long serviceAdminId, String searchKey, String serviceName, Date fromDate, Date toDate, TypeTransaction typeTransaction, MpiStatus mpiStatus, PaymentGateway gakken, PaymentGateway gmo, boolean isAsc, String sortField) {
        String typeSort = isAsc ? "ASC" : "DESC";
        switch (sortField.trim()) {
            default:
                sortField = "t.createdDate";
                String getSql = "SELECT new com.miritor.system.controller.model.reponse.TransactionResponse(t, sp, s, usp, uc, u)";
                String sql = " FROM Transaction t LEFT JOIN SubscriptionPlan sp ON t.subscriptionPlanId = sp.id LEFT JOIN User u ON t.userId = u.id LEFT JOIN UserAndSubscriptionPlan usp ON t.userSubscriptionPlanId = usp.id LEFT JOIN UserAndCoupon uc ON uc.userSubscriptionPlanId = usp.firstUserSubscriptionPlanId LEFT JOIN ServiceAdmin s ON t.serviceAdminId = s.id WHERE (:fromDate is null or t.billingDate >= :fromDate) and (:toDate is null or t.billingDate <= :toDate) AND t.companyId = :companyId AND (:serviceAdminId is null or t.serviceAdminId = :serviceAdminId) AND ( ((t.paymentGateway = :gakken and (u.fullName like :searchKey or u.gakkenId like :searchKey)) or   (t.paymentGateway = :gmo and u.username is not null and u.username like :searchKey) or   (t.paymentGateway = :gmo and u.fullName is not null and u.fullName like :searchKey)) or  usp.orderId like :searchKey or sp.name like :searchKey or uc.couponName like :searchKey) AND s.name like :serviceName AND (:typeTransaction is null or t.typeTransaction = :typeTransaction) and t.userSubscriptionPlanId is not null and  (:mpiStatus is null or t.mpiStatus = :mpiStatus) ORDER BY %s %s";
                sql = String.format(sql, sortField, typeSort);
                TypedQuery<TransactionResponse> queryGetTransaction = entityManager.createQuery(getSql + sql, TransactionResponse.class);
                queryGetTransaction.setParameter("serviceAdminId", serviceAdminId);
                queryGetTransaction.setParameter("companyId", companyId);
                queryGetTransaction.setParameter("gakken", gakken);
                queryGetTransaction.setParameter("gmo", gmo);
                queryGetTransaction.setParameter("searchKey", "%"+searchKey+"%");
                queryGetTransaction.setParameter("serviceName", "%"+serviceName+"%");
                queryGetTransaction.setParameter("typeTransaction", typeTransaction);
                queryGetTransaction.setParameter("mpiStatus", mpiStatus);
                queryGetTransaction.setParameter("fromDate", fromDate);
                queryGetTransaction.setParameter("toDate", toDate);

                List<TransactionResponse> transactionList = queryGetTransaction.getResultList();
                return transactionList;
        }
    }

    /**
     * Lists one user's transactions within one company and service admin. All three ids are
     * compared with =, so a null id matches nothing. searchKey is matched only against the plan
     * name, which also drops transactions without a plan row.
     */
    @Override
    public Page<TransactionResponse> getTransactionByUser(Long userId, Long companyId, Long serviceAdminId, String searchKey, boolean isAsc, String sortField, Pageable pageable) {
        String typeSort = isAsc ? "ASC" : "DESC";
        // As in the billing report, the lone default branch always sorts by t.createdDate and
        // needs a non-null sortField.
        switch (sortField.trim()) {
            default:
                sortField = "t.createdDate";
                String selectStatement = "SELECT new com.miritor.system.controller.model.reponse.TransactionResponse(t, sb, s, usp, uc, u)";
                String countStatement = "SELECT count(t.id)";
                String sql = " FROM Transaction t LEFT JOIN UserAndSubscriptionPlan usp ON t.userSubscriptionPlanId = usp.id LEFT JOIN UserAndCoupon uc ON uc.userSubscriptionPlanId = usp.firstUserSubscriptionPlanId LEFT JOIN ServiceAdmin s ON t.serviceAdminId = s.id LEFT JOIN SubscriptionPlan sb ON t.subscriptionPlanId = sb.id LEFT JOIN User u ON t.userId = u.id WHERE t.userId = :userId AND t.companyId = :companyId AND t.serviceAdminId = :serviceAdminId AND t.userSubscriptionPlanId is not null AND sb.name like :searchKey ORDER BY %s %s";
                sql = String.format(sql, sortField, typeSort);

                TypedQuery<TransactionResponse> queryGetTransaction = entityManager.createQuery(selectStatement + sql, TransactionResponse.class);
                queryGetTransaction.setParameter("userId", userId);
                queryGetTransaction.setParameter("companyId", companyId);
                queryGetTransaction.setParameter("serviceAdminId", serviceAdminId);
                queryGetTransaction.setParameter("searchKey", "%"+searchKey+"%");
                // Uses the same zero-based offset as the billing page.
                queryGetTransaction.setFirstResult(pageable.getPageSize() * pageable.getPageNumber());
                queryGetTransaction.setMaxResults(pageable.getPageSize());

                // The count repeats the select's text and its four parameters, so the total
                // matches the filtered rows.
                TypedQuery<Long> queryCount = entityManager.createQuery(countStatement + sql, Long.class);
                queryCount.setParameter("userId", userId);
                queryCount.setParameter("companyId", companyId);
                queryCount.setParameter("serviceAdminId", serviceAdminId);
                queryCount.setParameter("searchKey", "%"+searchKey+"%");

                List<TransactionResponse> transactionResponseList = queryGetTransaction.getResultList();
                long total = queryCount.getSingleResult();
                return new PageImpl<>(transactionResponseList, pageable, total);
        }

    }
}
