/*
 * Declares the service contract for user subscription plan records, each tied to a user, a string
 * subscription plan id, a company and a service admin. Lookups can also key on order id, periodic
 * payment id, status, cancel process, payment gateway and dates. Most methods return
 * UserAndSubscriptionPlan entities, while a few return UserSubscriptionPlan response objects or
 * pages of either type. Several batch queries take a Date cut-off together with status or upload
 * flags. Bulk write methods change or remove rows by company, service admin or user.
 */
package com.miritor.system.service.user_subscription_plan;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.controller.model.reponse.UserSubscriptionPlan;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.repository.query.Param;

public interface UserAndSubscriptionPlanService {

    /**
     * User ids are primitive long here, so null cannot be passed. Subscription plan ids are
     * strings throughout this interface.
     */
    UserAndSubscriptionPlan getByUserIdAndSubscriptionPlanId(long userId, String subPlanId);

    void save(UserAndSubscriptionPlan userAndSubscriptionPlan);

    void delete(UserAndSubscriptionPlan usp);

    /**
     * Uses the same id and user id keys as getByIdAndUserId, but returns the UserSubscriptionPlan
     * response type instead of the entity.
     */
    UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserId(long id, long userId);

    /**
     * page and size select the slice, isAsc sets the sort direction and col names the column to
     * sort by. keyword filters the rows.
     */
    Page<UserSubscriptionPlan> getPageUserSubscriptionPlanByUserId(long userId, String keyword, int page, int size, boolean isAsc, String col);

    UserAndSubscriptionPlan getByIdAndUserId(long id, long userId);

    UserAndSubscriptionPlan getByIdAndUserIdAndCancelProcessAndStatus(
            long id, long userId, CancelProcess cancelProcess, int status);

    List<UserAndSubscriptionPlan> getAllByUserId(long userId);

    List<UserAndSubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(
            Long companyId, Long serviceAdminId, String subscriptionPlanId);

    List<UserAndSubscriptionPlan> getUserAndSubscriptionPlan();

    List<UserAndSubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(
            Long companyId, Long serviceAdminId, long userId, List<String> subscriptionPlanId, Date date);

    List<UserAndSubscriptionPlan> getAllByExpiredDateBefore(Date expiredDate);

    List<UserAndSubscriptionPlan> getAllSendEmailByNextRenewalDateBefore(Date date);

    List<UserSubscriptionPlan> getUserSubscriptionPlanByUserId(long userId);

    List<UserAndSubscriptionPlan> getAllByUserIdIn(List<Long> userId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    UserAndSubscriptionPlan getOneCancelByUserIdAndSubscriptionPlanId(long userId, String subPlanId);

    void saveAll(List<UserAndSubscriptionPlan> usps);

    void deleteByUserId(Long userId);

    UserAndSubscriptionPlan getByUserIdAndSubscriptionPlanIdAndCompanyIdAndServiceAdminIdAndOrderId(
            Long userId, String subscriptionPlanId, Long companyId, Long serviceAdminId, String orderId);

    /**
     * Takes only an upload flag and a date, although the name also mentions a status. Any status
     * condition is fixed inside the implementation.
     */
    List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndUpdatedDateBefore(
            boolean isUploading, Date now);

    List<UserAndSubscriptionPlan> getAllByResultFileName(String resultFileName);

    /**
     * Only the user, company and service admin ids are parameters. The cancel and status
     * conditions in the name are not chosen by the caller.
     */
    List<UserAndSubscriptionPlan> getAllByUserIdAndIsCancelAndStatusAndCompanyIdAndServiceAdminId(
            Long userId, Long companyId, Long serviceAdminId);

    List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndPaymentGateway(
            boolean isUploading, List<Integer> statusList, PaymentGateway paymentGateway);

    List<UserAndSubscriptionPlan> getAllByIdInAndStatusAndUpdatedDateBefore(
            List<Long> ids, List<Integer> statusList, Date now);

    UserAndSubscriptionPlan getByOrderIdAndCompanyIdAndServiceAdminId(String orderId, Long companyId, Long serviceAdminId);

    List<UserAndSubscriptionPlan> getAllByNextRenewalDateBefore(Date date);

    /**
     * Receives page and size but returns a plain List, so no total count comes back as it would
     * with the Page methods.
     */
    List<UserAndSubscriptionPlan> getTest(Long serviceAdminId, int page, int size);

    List<UserAndSubscriptionPlan> getByNextRenewalDateIsNull();

    /**
     * Takes the same arguments as getPageUserSubscriptionPlanByUserId, but the page holds entities
     * rather than response objects.
     */
    Page<UserAndSubscriptionPlan> getPageCustomUserSubscriptionPlanByUserId(long userId, String keyword, int page, int size, boolean isAsc, String col);

    List<UserAndSubscriptionPlan> getAllByStatus(int status);

    List<UserAndSubscriptionPlan> getAllByOrderIdInAnCompany(List<String> orderIdList, Long companyId);

    List<UserAndSubscriptionPlan> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> id, Long companyId, Long serviceAdminId);

    /**
     * Takes boxed Long arguments, unlike the primitive ids of getByIdAndUserId, so a null reaches
     * the implementation instead of failing at the call site.
     */
    UserAndSubscriptionPlan getByIdAndUserIdAndServiceAdmin(Long id, Long userId, Long serviceAdminId);

    /**
     * Uses the same argument order as getByIdAndUserIdAndServiceAdmin: id, user id, service
     * admin id.
     */
    UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserIdAndServiceAdmin(Long id, Long userId, Long serviceAdminId);

    /**
     * status is a single int status code. getAllByIsUploadingAndStatusAndPaymentGateway takes
     * a list of statuses instead.
     */
    List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndPaymentGatewayAndUpdateDateBefore(
            boolean isUploading, int status, PaymentGateway paymentGateway, Date now);

    List<UserAndSubscriptionPlan> getAllByCancelProcessAndStatusAndPaymentGateway(
            CancelProcess cancelProcess, int status, PaymentGateway paymentGateway);

    List<UserAndSubscriptionPlan> getAllByCancelProcessAndStatusAndPaymentGatewayAndUpdateDateBefore(
            CancelProcess cancelProcess, int status, PaymentGateway paymentGateway, Date now);

    UserAndSubscriptionPlan getOneByUserIdAndPeriodicPaymentIdAndStatus(Long userId, String periodicPaymentId, int status);

    /**
     * Returns a list despite the getOne prefix and takes no cancel-process argument, so callers
     * must handle zero or several matches.
     */
    List<UserAndSubscriptionPlan> getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(Long userId, String periodicPaymentId);

    List<UserAndSubscriptionPlan> getAllByOriginalSubscriptionPlanPriceIsNull();

    List<UserAndSubscriptionPlan> getAllByFirstUserSubscriptionPlanIdIsNull();

    /**
     * Returns a Set, so a plan id held by several of the listed users appears only once.
     */
    Set<String> getSubscriptionPlanIdByUserIdInAndStatus(@Param("userIds") List<Long> userIdList,@Param("status") int status);

    List<UserAndSubscriptionPlan> getAllByIdIn(List<Long> id);

    /**
     * Service admin id comes before company id here, the reverse of most other methods. Both are
     * Long, so a swap still compiles.
     */
    List<UserAndSubscriptionPlan> getAllByUserIdInAndServiceAdminIdAndCompanyIdAndStatus(
            List<Long> userIds, Long serviceAdminId, Long companyId, int status);
}
