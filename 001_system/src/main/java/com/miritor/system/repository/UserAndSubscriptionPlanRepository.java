/*
 * Spring Data repository for the rows that link a user to a subscription plan, built from derived
 * finders, JPQL joins and native MySQL queries. The implementation of
 * CustomizedUserAndSubscriptionPlanRepository is merged into the same bean by Spring. Most lookups
 * filter on an int status passed in by the caller. The two deleteByCompany updates write that
 * status rather than removing rows, so callers decide which value marks a row live. Several
 * queries build UserSubscriptionPlan response objects through JPQL constructor expressions that
 * join the link row with its SubscriptionPlan and sometimes its Transaction. The date,
 * upload-flag, cancel-process and payment-gateway queries select batches of rows by time cutoffs
 * rather than by user.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.controller.model.reponse.UserSubscriptionPlan;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.repository.custom.CustomizedUserAndSubscriptionPlanRepository;

import java.util.Date;
import java.util.List;
import java.util.Set;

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
public interface UserAndSubscriptionPlanRepository extends PagingAndSortingRepository<UserAndSubscriptionPlan, Long>,
        JpaSpecificationExecutor<UserAndSubscriptionPlan>, CustomizedUserAndSubscriptionPlanRepository {
    /**
     * Returns the first row matching user, plan and status, or null when none matches; a second
     * overload further down takes the user id as a boxed Long.
     */
    UserAndSubscriptionPlan findFirstByUserIdAndSubscriptionPlanIdAndStatus(long userId, String subscriptionPlanId, int status);

    /**
     * Inner join on subscriptionPlanId: a row whose plan id has no SubscriptionPlan gives null, as
     * does an id owned by another user or in another status.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.UserSubscriptionPlan(usp, sp) from UserAndSubscriptionPlan usp, SubscriptionPlan sp  where usp.id = :id and usp.userId = :userId and usp.status = :status and " +
            "usp.subscriptionPlanId = sp.id")
    UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserId(@Param("id") long id, @Param("userId") long userId, @Param("status") int status);

    /**
     * Same join as the query above, but scoped by service admin instead of status, so a row in any
     * status is returned.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.UserSubscriptionPlan(usp, sp) from UserAndSubscriptionPlan usp, SubscriptionPlan sp  where usp.id = :id and usp.userId = :userId and usp.serviceAdminId = :serviceAdminId " +
    "and usp.subscriptionPlanId = sp.id")
    UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserIdAndServiceAdminId(@Param("id") long id, @Param("userId") long userId,
                                                                               @Param("serviceAdminId") long serviceAdminId);

    /**
     * The inner join with Transaction leaves out plans that have no transaction and returns a plan
     * once per transaction it has. searchKey goes straight into LIKE, so the caller supplies the
     * wildcards, e.g. "%basic%" matches any plan name containing "basic". Rows come newest first
     * by the link's createdDate.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.UserSubscriptionPlan(usp, sp, t) from UserAndSubscriptionPlan usp, SubscriptionPlan sp, Transaction t where usp.id = t.userSubscriptionPlanId " +
            "and usp.userId = :userId and usp.status = :status and usp.subscriptionPlanId = sp.id and sp.name like :searchKey order by usp.createdDate desc ")
    Page<UserSubscriptionPlan> getPageUserSubscriptionPlanByUserId(@Param("userId") long userId, @Param("searchKey") String searchKey,
                                                                   @Param("status") int status, Pageable pageable);

    UserAndSubscriptionPlan findByIdAndUserIdAndStatus(long id, long userId, int status);
    /**
     * Matches only when the stored cancelProcess enum equals the given value, in addition to id,
     * owner and status.
     */
    UserAndSubscriptionPlan findByIdAndUserIdAndCancelProcessAndStatus(long id, long userId, CancelProcess cancelProcess, int status);

    List<UserAndSubscriptionPlan> findAllByUserIdAndStatus(long userId, int status);

    List<UserAndSubscriptionPlan> findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdAndStatus(long companyId, Long serviceAdminId, String subscriptionPlanId, int status);

    /**
     * ExpiredDateAfter is a strict comparison: passing the current time keeps only plans that
     * expire later, and drops a plan expiring at exactly that instant.
     */
    List<UserAndSubscriptionPlan> findAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateAfterAndStatus(long companyId,
                                                                                                                                 Long serviceAdminId,
                                                                                                                                 long userId,
                                                                                                                                 List<String> subscriptionPlanIds,
                                                                                                                                 Date expiredDate,
                                                                                                                                 int status);

    List<UserAndSubscriptionPlan> findAllByExpiredDateBeforeAndStatus(Date expiredDate, int status);

    /**
     * Selects plans whose next renewal falls within their own notice window. With
     * notify_before_renewal = 3 the limit is 72 hours, so a renewal 50 hours ahead (50 <= 72) is
     * picked, while one 80 hours ahead is not. A renewal already past gives a negative difference
     * and is also picked. The same status value must hold for both the user and the plan, and the
     * user needs a non-null email or gakken_id.
     */
    @Query(value = "select usp.* from user_subscription_plan usp, user u where usp.user_id = u.id and (u.email is not null or u.gakken_id is not null) " +
            "and TIMESTAMPDIFF(HOUR, :nowDate, usp.next_renewal_date) <= (usp.notify_before_renewal * 24) and u.status = :status and usp.status = :status " +
            "and usp.is_send_notify = :isSendNotify", nativeQuery = true)
    List<UserAndSubscriptionPlan> findAllByNextRenewalDateBeforeAndStatus(@Param("nowDate") Date nowDate,
                                                                          @Param("isSendNotify") boolean isSendNotify,
                                                                          @Param("status") int status);

    /**
     * Unpaged variant of the plan join, newest first; unlike the paged query it does not require a
     * Transaction row.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.UserSubscriptionPlan(usp, sp) from UserAndSubscriptionPlan usp, SubscriptionPlan sp where usp.userId = :userId " +
            "and usp.status = :status and usp.subscriptionPlanId = sp.id order by usp.createdDate desc ")
    List<UserSubscriptionPlan> geUserSubscriptionPlanByUserId(@Param("userId") long userId, @Param("status") int status);

    List<UserAndSubscriptionPlan> findAllByUserIdInAndStatus(List<Long> userIds, int status);

    /**
     * Moves only rows whose serviceAdminId is still 0; rows already tied to an admin are
     * untouched. As a bulk JPQL update it bypasses entities already loaded in the persistence
     * context, which keep their old values.
     */
    @Modifying
    @Transactional
    @Query("update UserAndSubscriptionPlan b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 " +
            "and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * A soft delete: it overwrites status on every row of the company, whatever status the row had
     * before.
     */
    @Transactional
    @Modifying
    @Query("update UserAndSubscriptionPlan d set d.status = :status where d.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId, @Param("status") int status);

    @Transactional
    @Modifying
    @Query("update UserAndSubscriptionPlan d set d.status = :status where d.companyId = :companyId and d.serviceAdminId = :serviceAdminId")
    void deleteByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    UserAndSubscriptionPlan findFirstByUserIdAndSubscriptionPlanIdAndStatus(Long userId, String subscriptionPlanId, int status);

    /**
     * A derived delete, which Spring Data runs by loading each matching entity and removing it, so
     * these rows are physically deleted, unlike the company-level updates above.
     */
    @Modifying
    @Transactional
    void deleteByUserId(Long userId);

    UserAndSubscriptionPlan findByUserIdAndSubscriptionPlanIdAndCompanyIdAndServiceAdminIdAndOrderId(Long userId, String subscriptionPlanId, Long companyId, Long serviceAdminId, String orderId);

    /**
     * Selects rows still flagged uploading whose updatedDate is strictly earlier than the cutoff.
     */
    List<UserAndSubscriptionPlan> findAllByIsUploadingAndStatusAndUpdatedDateBefore(boolean isUploading , int status, Date updatedDate);

    /**
     * The String is compared with the date part of updated_date, so it must be in MySQL's
     * year-month-day text form; the time of day is ignored.
     */
    @Query(value = "select uasp.* from user_subscription_plan uasp where uasp.result_file_name IS NOT null and DATE(uasp.updated_date) = :now", nativeQuery = true)
    List<UserAndSubscriptionPlan> findAllByResultFileName(@Param("now") String now);

    List<UserAndSubscriptionPlan> findAllByUserIdAndIsCancelAndStatusAndCompanyIdAndServiceAdminId(Long userId, boolean isCancel, int status, Long companyId, Long serviceAdminId);

    /**
     * Status accepts a list matched with IN. Through the joins with ServiceAdmin and
     * PaymentSetting, a plan appears once per payment setting of its service admin that uses the
     * given gateway.
     */
    @Query("select usp from UserAndSubscriptionPlan usp, ServiceAdmin s, PaymentSetting p where s.id = usp.serviceAdminId and s.id = p.serviceAdminId and usp.isUploading = :isUploading and " +
            "usp.status IN :status and p.paymentGateway = :paymentGateway and usp.resultFileName is null")
    List<UserAndSubscriptionPlan> findAllByIsUploadingAndStatusAndPaymentGatewayAndResultFileNameIsNull(@Param("isUploading") boolean isUploading, @Param("status") List<Integer> status,
                                                                                                        @Param("paymentGateway") PaymentGateway paymentGateway);

    List<UserAndSubscriptionPlan> findAllByIdInAndStatusInAndUpdatedDateBeforeAndResultFileNameIsNotNull(List<Long> ids, List<Integer> statuses, Date updatedDate);

    UserAndSubscriptionPlan findOneByOrderIdAndCompanyIdAndServiceAdminId(String orderId, Long companyId, Long serviceAdminId);

    List<UserAndSubscriptionPlan> findAllByNextRenewalDateBeforeAndStatus(Date nextRenewalDate, int status);

    /**
     * Pages the union of two sets for the fixed user id written in the query: every status-1 row,
     * and, for plans with no status-1 row, the status-3 row whose created_date is the latest for
     * that plan. UNION drops duplicate rows. There is no ORDER BY, so LIMIT/OFFSET pages follow
     * whatever order the database returns.
     */
    @Query(value = "SELECT * " +
            "FROM (SELECT usp1.* " +
                "FROM user_subscription_plan usp1 " +
                "WHERE user_id = 103 " +
                "AND id NOT IN (SELECT id from user_subscription_plan where status = 1 and user_id = 103) " +
                "AND id IN (SELECT id FROM user_subscription_plan usp3 WHERE status = 3 and user_id = 103 " +
                "           AND usp3.created_date >= ALL " +
                    "(SELECT usp4.created_date FROM user_subscription_plan usp4 WHERE status = 3 and user_id = 103 and usp4.subscription_plan_id = usp3.subscription_plan_id) " +
                ") AND NOT EXISTS (SELECT subscription_plan_id FROM user_subscription_plan usp5 WHERE user_id = 103 AND status = 1 AND usp5.subscription_plan_id = usp1.subscription_plan_id) " +
                "UNION SELECT usp6.* from user_subscription_plan usp6 where status = 1 and user_id = 103) AS t " +
            "LIMIT :size OFFSET :offset", nativeQuery = true)
    List<UserAndSubscriptionPlan> findAllByTest(@Param("size") int size, @Param("offset") int offset);

    /**
     * Here the gateway comes from the Transaction row, not from PaymentSetting, and the cutoff is
     * inclusive (<=). A plan with several matching transactions appears once per transaction.
     */
    @Query("select usp from UserAndSubscriptionPlan usp, Transaction t where t.userSubscriptionPlanId = usp.id and usp.isUploading = :isUploading " +
            "and usp.status = :status and t.paymentGateway = :paymentGateway and usp.updatedDate <= :now")
    List<UserAndSubscriptionPlan> findAllByIsUploadingAndStatusAndPaymentGatewayAndUpdateDateBefore(@Param("isUploading") boolean isUploading, @Param("status") int status,
                                                                                                    @Param("paymentGateway") PaymentGateway paymentGateway, @Param("now") Date now);

    /**
     * Selects rows with no next renewal date, with no status filter.
     */
    List<UserAndSubscriptionPlan> findByNextRenewalDateIsNull();
    List<UserAndSubscriptionPlan> findAllByStatus(int status);

    List<UserAndSubscriptionPlan> findAllByOrderIdInAndCompanyId(List<String> orderIds, Long companyId);

    List<UserAndSubscriptionPlan> findAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    UserAndSubscriptionPlan findByIdAndUserIdAndServiceAdminId(Long id, Long userId, Long serviceAdminId);

    /**
     * Same ServiceAdmin and PaymentSetting join as the upload query above, filtered by
     * cancelProcess and a single status instead.
     */
    @Query("select usp from UserAndSubscriptionPlan usp, ServiceAdmin s, PaymentSetting p where s.id = usp.serviceAdminId and p.serviceAdminId = s.id and " +
            "usp.cancelProcess = :cancelProcess and usp.status = :status and p.paymentGateway = :paymentGateway")
    List<UserAndSubscriptionPlan> findAllByCancelProcessAndStatusAndPaymentGateway(@Param("cancelProcess")CancelProcess cancelProcess,
                                                                                    @Param("status") int status,
                                                                                    @Param("paymentGateway")PaymentGateway paymentGateway);

    /**
     * Adds an inclusive updatedDate cutoff to the cancel-process query above.
     */
    @Query("select usp from UserAndSubscriptionPlan usp, ServiceAdmin s, PaymentSetting p where s.id = usp.serviceAdminId and p.serviceAdminId = s.id and " +
            "usp.cancelProcess = :cancelProcess and usp.status = :status and p.paymentGateway = :paymentGateway and usp.updatedDate <= :now")
    List<UserAndSubscriptionPlan> findAllByCancelProcessAndStatusAndPaymentGatewayAndUpdateDateBefore(@Param("cancelProcess")CancelProcess cancelProcess,
                                                                                                      @Param("status")  int status,
                                                                                                      @Param("paymentGateway") PaymentGateway paymentGateway,
                                                                                                      @Param("now") Date now);

    /**
     * Single-result lookup by periodic payment id and status; Spring Data fails if more than one
     * row matches.
     */
    UserAndSubscriptionPlan findOneByUserIdAndPeriodicPaymentIdAndStatus(Long userId, String periodicPaymentId, int status);

    /**
     * Returns every row for this user and periodic payment id whose cancelProcess is set,
     * regardless of status, as a list.
     */
    @Query("select usp from UserAndSubscriptionPlan usp where usp.periodicPaymentId = :periodicPaymentId and usp.userId = :userId " +
            "and usp.cancelProcess is not null")
    List<UserAndSubscriptionPlan> findOneByUserIdAndPeriodicPaymentId(@Param("userId") Long userId, @Param("periodicPaymentId") String periodicPaymentId);

    /**
     * Selects rows with no originalSubscriptionPlanPrice, with no other filter.
     */
    List<UserAndSubscriptionPlan> findAllByOriginalSubscriptionPlanPriceIsNull();

    List<UserAndSubscriptionPlan> findAllByFirstUserSubscriptionPlanIdIsNull();

    /**
     * DISTINCT plus the Set return type yields each plan id once, however many of the listed users
     * hold it.
     */
    @Query("select distinct usp.subscriptionPlanId from UserAndSubscriptionPlan usp where usp.userId in :userIds and usp.status = :status")
    Set<String> findSubscriptionPlanIdByUserIdInAndStatus(@Param("userIds") List<Long> userIds, @Param("status") int status);

    List<UserAndSubscriptionPlan> findAllByIdIn(List<Long> ids);

    /**
     * Rows for any of the given users, restricted to one service admin, company and status.
     */
    List<UserAndSubscriptionPlan> findAllByUserIdInAndServiceAdminIdAndCompanyIdAndStatus(List<Long> userIds, Long serviceAdminId
    , Long companyId, int status);
}
