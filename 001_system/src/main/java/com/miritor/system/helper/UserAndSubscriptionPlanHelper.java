/*
 * Cancels a user's subscription plan records and persists the change. A single cancel marks the
 * plan cancelled with CANCEL status and may set cancel process NOT_UPLOAD for GAKKEN_ID service
 * admins. It also turns a pending payment transaction into a failure, then saves. One variant then
 * sends a cancel email when the user's company and service admin have a custom CANCEL_SUBSCRIPTION
 * email. A bulk cancel marks every active plan of a list of users the same way, records BY_ADMIN
 * as the reason and saves them together, while another method collects subscription plan ids
 * across a user and that user's matching DEACTIVE-status accounts.
 */
package com.miritor.system.helper;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CancelReason;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserAndSubscriptionPlanHelper {

    private static final Logger log = LoggerFactory.getLogger(UserAndSubscriptionPlanHelper.class);

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private TransactionService transactionService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private UserService userService;

    private CompanyService companyService;

    @Autowired
    private EmailSenderHelper emailSenderHelper;

    @Autowired
    private CustomSentEmailService customSentEmailService;


    /**
     * Cancels one plan and notifies the user. The plan and any pending transaction are saved
     * before the email step, so a missing user, transaction or email template only skips the
     * email.
     */
    public void updateUserAndSubscriptionPlanToCancel(UserAndSubscriptionPlan userAndSubscriptionPlan) {
        log.info(String.format("begin cancel subscription '%s' for user id %d", userAndSubscriptionPlan.getSubscriptionName(), userAndSubscriptionPlan.getUserId()));
        // Flags and cancel date are set only the first time, so cancelling an already cancelled
        // plan keeps its original cancel date; upload status is cleared together with them.
        if (!userAndSubscriptionPlan.isCancel()) {
            userAndSubscriptionPlan.setCancel(true);
            userAndSubscriptionPlan.setUploadStatus(null);
            userAndSubscriptionPlan.setCancelDate(new Date());
        }

        UserAndSubscriptionPlan activeUserAndSubscriptionPlan = null;
        // Another ACTIVE plan for the same user and periodic payment is looked up only when this
        // plan is not itself ACTIVE; for an ACTIVE plan the variable stays null and so does not
        // block NOT_UPLOAD below.
        if (userAndSubscriptionPlan.getStatus() != Constant.Status.ACTIVE.getValue())
            activeUserAndSubscriptionPlan = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndStatus(userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId(), Constant.Status.ACTIVE.getValue());
        List<UserAndSubscriptionPlan> uploadedUserAndSubscriptionPlans = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId());
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(userAndSubscriptionPlan.getServiceAdminId(), userAndSubscriptionPlan.getCompanyId());
        // NOT_UPLOAD is set only when all six checks pass: for example, a GAKKEN_ID admin, a plan
        // with a periodic payment id and no cancel process yet, no other ACTIVE plan, and an empty
        // list from the cancel-process query. The serviceAdmin null check must stay before
        // getAccountType, or a missing admin would throw a NullPointerException.
        if (activeUserAndSubscriptionPlan == null
                && userAndSubscriptionPlan.getCancelProcess() == null
                && uploadedUserAndSubscriptionPlans.isEmpty()
                && userAndSubscriptionPlan.getPeriodicPaymentId() != null
                && serviceAdmin != null
                && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            userAndSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
        }

        // A payment transaction still PENDING for this plan is closed as FAILURE with refund and
        // uploading turned off, and it is saved before the plan itself.
        Transaction transaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
        if (transaction != null) {
            transaction.setMpiStatus(MpiStatus.FAILURE);
            transaction.setRefund(false);
            transaction.setUploading(false);
            transactionService.save(transaction);
        }
        // Status becomes CANCEL on every call, even when the cancel flag was already set.
        userAndSubscriptionPlan.setStatus(Constant.Status.CANCEL.getValue());
        userAndSubscriptionPlanService.save(userAndSubscriptionPlan);

        // Only an ACTIVE user is found; for any other user this is null and no email goes out.
        User user = userService.getByIdAndStatus(userAndSubscriptionPlan.getUserId(), Constant.Status.ACTIVE.getValue());

        // Without a pending transaction, any PAYMENT transaction of the plan is used for the
        // email; when one was pending, the email gets that same object, now marked FAILURE.
        if (transaction == null) {
            transaction = transactionService.getByUserSubscriptionPlanIdAndType(userAndSubscriptionPlan.getId(), TypeTransaction.PAYMENT);
        }
        // Sending needs the admin, a transaction, an active user with an email or Gakken id, and a
        // custom CANCEL_SUBSCRIPTION email for the user's company and service admin; if any of
        // these is missing, nothing is sent and no error is raised.
        if (serviceAdmin != null && transaction != null && user != null && (user.getEmail() != null || user.getGakkenId() != null)) {
            CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
            if (customSentEmail != null) {
                emailSenderHelper.sendEmailCancelSubscription(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
            }
        }
    }


    /**
     * Runs the same cancel steps as updateUserAndSubscriptionPlanToCancel in the same order,
     * saving the transaction and the plan, but never calls the email sender.
     */
    public void updateUserAndSubscriptionPlanToCancelNotSendCancelSubs(UserAndSubscriptionPlan userAndSubscriptionPlan) {
        log.info(String.format("begin cancel subscription '%s' for user id %d", userAndSubscriptionPlan.getSubscriptionName(), userAndSubscriptionPlan.getUserId()));
        if (!userAndSubscriptionPlan.isCancel()) {
            userAndSubscriptionPlan.setCancel(true);
            userAndSubscriptionPlan.setUploadStatus(null);
            userAndSubscriptionPlan.setCancelDate(new Date());
        }

        UserAndSubscriptionPlan activeUserAndSubscriptionPlan = null;
        if (userAndSubscriptionPlan.getStatus() != Constant.Status.ACTIVE.getValue())
            activeUserAndSubscriptionPlan = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndStatus(userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId(), Constant.Status.ACTIVE.getValue());
        List<UserAndSubscriptionPlan> uploadedUserAndSubscriptionPlans = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId());
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(userAndSubscriptionPlan.getServiceAdminId(), userAndSubscriptionPlan.getCompanyId());
        if (activeUserAndSubscriptionPlan == null
                && userAndSubscriptionPlan.getCancelProcess() == null
                && uploadedUserAndSubscriptionPlans.isEmpty()
                && userAndSubscriptionPlan.getPeriodicPaymentId() != null
                && serviceAdmin != null
                && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            userAndSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
        }

        Transaction transaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
        if (transaction != null) {
            transaction.setMpiStatus(MpiStatus.FAILURE);
            transaction.setRefund(false);
            transaction.setUploading(false);
            transactionService.save(transaction);
        }
        userAndSubscriptionPlan.setStatus(Constant.Status.CANCEL.getValue());
        userAndSubscriptionPlanService.save(userAndSubscriptionPlan);

        User user = userService.getByIdAndStatus(userAndSubscriptionPlan.getUserId(), Constant.Status.ACTIVE.getValue());

        if (transaction == null) {
            transaction = transactionService.getByUserSubscriptionPlanIdAndType(userAndSubscriptionPlan.getId(), TypeTransaction.PAYMENT);
        }
    }

    /**
     * Collects user ids from the given user plus the accounts returned for the DEACTIVE status
     * value. These accounts are matched by Gakken id when the admin is GAKKEN_ID and the user has
     * one. Otherwise they are matched by email, or by username when email is null, within the
     * admin's company and the END_USER role. The plan ids come from the plan service, queried with
     * all these ids and the CANCEL status value.
     */
    public Set<String> getRegisteredSubscriptionPlanIds(ServiceAdmin serviceAdmin, User user) {
        List<User> users;
        if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && user.getGakkenId() != null) {
            users = userService.getByGakkenIdAndServiceAdminIdAndStatus(user.getGakkenId(), serviceAdmin.getId(), Constant.Status.DEACTIVE.getValue());
        } else
            users = userService.getActiveByEmailOrUsernameAndCompanyIdAndServiceAdminIdAndRoleLevelAndStatus(user.getEmail() != null ? user.getEmail() : user.getUsername(), serviceAdmin.getCompanyId(), serviceAdmin.getId(), Constant.SystemRole.END_USER.getLevel(), Constant.Status.DEACTIVE.getValue());
        List<Long> userIds = new ArrayList<>();
        // The given user's id is always added, so the id list is never empty even when no other
        // account matches.
        userIds.add(user.getId());

        if (!users.isEmpty())
            userIds.addAll(users.stream().map(User::getId).collect(Collectors.toList()));

        return userAndSubscriptionPlanService.getSubscriptionPlanIdByUserIdInAndStatus(userIds, Constant.Status.CANCEL.getValue());
    }


    /**
     * Bulk cancel for the given users' ACTIVE plans under this admin and company. Nothing happens
     * for an empty id list, when the admin does not show subscription status, or when no ACTIVE
     * plan is found. Unlike the single cancel, NOT_UPLOAD is set on every plan of a GAKKEN_ID
     * admin without further checks, and transactions are left unchanged.
     */
    public void cancelAllActiveSubscriptionPlanOfUser(List<Long> userIds, ServiceAdmin serviceAdmin) {
        if (!userIds.isEmpty()) {
            List<UserAndSubscriptionPlan> deleteUserAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserIdInAndServiceAdminIdAndCompanyIdAndStatus(userIds, serviceAdmin.getId(), serviceAdmin.getCompanyId(), Constant.Status.ACTIVE.getValue());
            if (serviceAdmin.isShowSubscriptionStatus() && !deleteUserAndSubscriptionPlanList.isEmpty()) {
                deleteUserAndSubscriptionPlanList.forEach(usp -> {
                    if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                        usp.setCancelProcess(CancelProcess.NOT_UPLOAD);
                    }
                    usp.setStatus(Constant.Status.CANCEL.getValue());
                    // An existing cancel date is kept; only a missing one is set to now.
                    if (usp.getCancelDate() == null)
                        usp.setCancelDate(new Date());
                    usp.setCancel(true);
                    usp.setUploadStatus(null);
                    usp.setCancelReason(CancelReason.BY_ADMIN);
                    // The user is looked up by id without a status filter, so unlike the single
                    // cancel, inactive users can also receive the email here.
                    User user = userService.getByUserId(usp.getUserId());

                    // (キャンセルメールを送信する)
                    if (user != null) {
                        Transaction transaction = transactionService.getByUserSubscriptionPlanIdAndType(usp.getId(), TypeTransaction.PAYMENT);
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
                        if (customSentEmail != null && transaction != null) {
                            emailSenderHelper.sendEmailCancelSubscription(user, serviceAdmin, usp, transaction, customSentEmail);
                        }

                    }

                });

                // All plans are saved in one call after the loop, so emails for every plan have
                // already gone out before any plan is persisted.
                userAndSubscriptionPlanService.saveAll(deleteUserAndSubscriptionPlanList);
            }
        }
    }

}
