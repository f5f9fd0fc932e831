/*
 * Renews user subscription plans whose next renewal date has passed, as a scheduled job worker.
 * doWork loads the due plans and their active users and settles plans already flagged as
 * cancelled. It cancels plans whose company, service admin or active payment setting is missing,
 * and hands the rest to renewalGakkenPayment for the GAKKEN_ID gateway or to gmoAndVeritranRenewal
 * otherwise. The renewal methods record each outcome in Transaction rows and either retire the due
 * plan row as EXPIRED while saving a fresh UserAndSubscriptionPlan row for the next term, or mark
 * the due row cancelled. Order ids come from one timestamp per run plus a per-plan offset, and the
 * user is emailed when an address or gakkenId exists.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CancelReason;
import com.miritor.system.common.enumManage.CardStatus;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.TransactionHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gakken_id.CaptureRes;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.payment_gateway.gmo.EntryTranResponse;
import com.miritor.system.payment_gateway.gmo.ExecTranResponse;
import com.miritor.system.payment_gateway.gmo.GmoCardService;
import com.miritor.system.payment_gateway.drarito.DraritoCardService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import jp.drarito.tercerog.mdk.dto.CardAuthorizeResponseDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RenewSubscriptionPlanWorker extends JobWorker {
    /**
     * Each field is assigned once in the constructor and only read afterwards; the worker keeps no
     * per-run state in fields, so values such as the order-id offset live in doWork locals.
     */
    private SubscriptionPlanService subscriptionPlanService;
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    private SubscriptionPlanHelper subscriptionPlanHelper;
    private UserAndCouponService userAndCouponService;
    private DraritoCardService draritoCardService;
    private UserService userService;
    private CompanyService companyService;
    private ServiceAdminService serviceAdminService;
    private PaymentSettingService paymentSettingService;
    private GmoCardService gmoCardService;
    private EmailSenderHelper emailSenderHelper;
    private TransactionService transactionService;
    private CustomSentEmailService customSentEmailService;
    private GakkenPaymentHelper gakkenPaymentHelper;
    private AppUtil appUtil;
    private GakkenService gakkenService;
    private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
    private TransactionHelper transactionHelper;

    /**
     * Spring injects every dependency through this constructor; the DraritoCardService parameter
     * is named cardService but is stored in draritoCardService.
     */
    @Autowired
    public RenewSubscriptionPlanWorker(SubscriptionPlanService subscriptionPlanService,
                                       UserAndSubscriptionPlanService userAndSubscriptionPlanService,
                                       SubscriptionPlanHelper subscriptionPlanHelper,
                                       UserAndCouponService userAndCouponService,
                                       DraritoCardService cardService,
                                       UserService userService,
                                       CompanyService companyService,
                                       ServiceAdminService serviceAdminService,
                                       PaymentSettingService paymentSettingService,
                                       GmoCardService gmoCardService,
                                       EmailSenderHelper emailSenderHelper,
                                       TransactionService transactionService,
                                       CustomSentEmailService customSentEmailService,
                                       GakkenPaymentHelper gakkenPaymentHelper,
                                       AppUtil appUtil,
                                       GakkenService gakkenService,
                                       UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper,
                                       TransactionHelper transactionHelper) {
        this.subscriptionPlanService = subscriptionPlanService;
        this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
        this.subscriptionPlanHelper = subscriptionPlanHelper;
        this.userAndCouponService = userAndCouponService;
        this.draritoCardService = cardService;
        this.userService = userService;
        this.companyService = companyService;
        this.serviceAdminService = serviceAdminService;
        this.paymentSettingService = paymentSettingService;
        this.gmoCardService = gmoCardService;
        this.emailSenderHelper = emailSenderHelper;
        this.transactionService = transactionService;
        this.customSentEmailService = customSentEmailService;
        this.gakkenPaymentHelper = gakkenPaymentHelper;
        this.appUtil = appUtil;
        this.gakkenService = gakkenService;
        this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
        this.transactionHelper = transactionHelper;
    }

    @Override
    public JobType getJobType() {
        return null;
    }

    @Override
    public String getJobName() {
        return null;
    }

    @Override
    public Boolean isQueueEmpty() {
        return null;
    }

    /**
     * Returns nothing; all effects are saved rows and sent emails. Plans are handled one at a time
     * in the order the query returns them, and a missing company, service admin or payment setting
     * cancels the plan rather than leaving it for a retry.
     */
    @Override
    public void doWork() {
        // The due-plan query uses this UTC-converted time, while the order ids below are built
        // from a separate raw new Date().
        Date nowDate = DateUtil.convertToUTC(new Date());
        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByNextRenewalDateBefore(nowDate);
        // An empty result ends the run before any user, company or gateway lookup.
        if (!userAndSubscriptionPlans.isEmpty()) {
            // User ids are de-duplicated so a user with several due plans is fetched once. Only
            // ACTIVE users come back, so a plan whose user is inactive or absent has no map entry
            // and is cancelled in the else branch below.
            List<Long> userIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getUserId).distinct().collect(Collectors.toList());
            List<User> users = this.userService.getAllByIdInAndStatus(userIds, Constant.Status.ACTIVE.getValue());
            // Keyed by user id so each plan finds its user without another query.
            Map<Long, User> userMap = users.stream().collect(Collectors.toMap(User::getId, Function.identity()));
            // Offset added to the shared timestamp so each plan reaching a renewal method gets its
            // own order id: if now.getTime() is 5000, the first such plan gets "5000" and the next
            // "5001". It grows only at the loop's end, so plans that leave through continue use no
            // value, while a plan cancelled for a missing user still does.
            int extraMillisecond = 0;
            Date now = new Date();
            for (UserAndSubscriptionPlan userAndSubscriptionPlan : userAndSubscriptionPlans) {
                // Plans already flagged as cancelled are never renewed. One whose pending payment
                // transaction is still uploading and has no error message is left untouched for a
                // later run; any other is closed through the helper's NotSendCancelSubs variant.
                if (userAndSubscriptionPlan.isCancel()) {
                    Transaction pendingTransaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
                    if (pendingTransaction != null && pendingTransaction.isUploading() && pendingTransaction.getErrorMessage() == null) {
                        continue;
                    }
                    userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancelNotSendCancelSubs(userAndSubscriptionPlan);
                    continue;
                }

                User user = userMap.get(userAndSubscriptionPlan.getUserId());
                if (user != null) {
                    // The company, the service admin and an active payment setting must each
                    // exist, or the plan is cancelled and the loop moves on. The service admin is
                    // matched on the user's company as well as its own id.
                    Company company = this.companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
                    if (company == null) {
                        userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                        continue;
                    }
                    ServiceAdmin serviceAdmin = this.serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), user.getCompanyId());
                    if (serviceAdmin == null) {
                        userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                        continue;
                    }
                    PaymentSetting paymentSetting = this.paymentSettingService.getActiveByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                    if (paymentSetting == null) {
                        userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                        continue;
                    }
                    // Built before dispatch so both renewal methods receive the same id format.
                    String orderId = String.valueOf(now.getTime() + extraMillisecond);
                    // Only GAKKEN_ID has its own flow. Every other gateway goes to
                    // gmoAndVeritranRenewal, which charges only for GMO and DRARITO.
                    switch (paymentSetting.getPaymentGateway()) {
                        case GAKKEN_ID:
                            renewalGakkenPayment(userAndSubscriptionPlan, company, serviceAdmin, paymentSetting, user, orderId);
                            break;
                        default:
                            gmoAndVeritranRenewal(userAndSubscriptionPlan, company, serviceAdmin, paymentSetting, user, orderId);
                            break;
                    }
                } else {
                    userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                }
                extraMillisecond++;
            }
        }
    }

    /**
     * Renews a plan on the GAKKEN_ID gateway. Without a periodic payment id, a Gakken service code
     * or a privileged access token it cancels the plan at once. A plan with free terms left and an
     * expiry later than its renewal date captures the order already pending for it. A plan with no
     * free terms, or whose expiry equals its renewal date, books a new PENDING transaction and a
     * next-term row. A plan with free terms whose expiry is before its renewal date matches
     * neither case and is left unchanged.
     */
    public void renewalGakkenPayment(UserAndSubscriptionPlan userAndSubscriptionPlan, Company company, ServiceAdmin serviceAdmin, PaymentSetting paymentSetting, User user, String orderId) {
        // Null and empty strings are treated alike in these three checks; each failure cancels the
        // plan through the helper and returns.
        if (userAndSubscriptionPlan.getPeriodicPaymentId() == null || userAndSubscriptionPlan.getPeriodicPaymentId().isEmpty()) {
            userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
            return;
        }

        if (serviceAdmin.getGakkenServiceCode() == null || serviceAdmin.getGakkenServiceCode().isEmpty()) {
            userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
            return;
        }

        if (serviceAdmin.getGakkenPrivilegedAccessToken() == null || serviceAdmin.getGakkenPrivilegedAccessToken().isEmpty()) {
            userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
            return;
        }

        // Free-term case: the earlier PENDING payment for this plan row is captured by its
        // gidOrderNo instead of creating a new order.
        if (userAndSubscriptionPlan.getNumberFreeTerm() > 0 && userAndSubscriptionPlan.getExpiredDate().after(userAndSubscriptionPlan.getNextRenewalDate())) {
            Transaction pendingTransaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
            if (pendingTransaction != null) {
                // A null response counts as failure and leaves the transaction's error fields
                // untouched.
                CaptureRes captureRes = gakkenService.captureOrderWithMessageError(serviceAdmin.getGakkenServiceCode(), serviceAdmin.getGakkenPrivilegedAccessToken(), pendingTransaction.getGidOrderNo());
                boolean isChargeSuccess = false;
                // Only an exact "COMPLETED" status is success. Any other status, a null status or
                // a null response goes to the failure branch, which copies the gateway's error
                // code and message only when a response exists. Both outcomes save the transaction
                // before the plan is changed.
                if (captureRes != null && captureRes.getCaptureStatus() != null && captureRes.getCaptureStatus().equals("COMPLETED")) {
                    pendingTransaction.setMpiStatus(MpiStatus.SUCCESS);
                    pendingTransaction.setRefund(true);
                    transactionService.save(pendingTransaction);
                    isChargeSuccess = true;
                } else {
                    if (captureRes != null) {
                        pendingTransaction.setErrorCode(captureRes.getErrorCode());
                        pendingTransaction.setErrorMessage(captureRes.getMessage());
                    }
                    pendingTransaction.setMpiStatus(MpiStatus.FAILURE);
                    pendingTransaction.setRefund(false);
                    transactionService.save(pendingTransaction);
                }
                if (isChargeSuccess) {
                    // Moving nextRenewalDate up to expiredDate makes the two equal, so once that
                    // date is due a later run takes the second branch below and books the next
                    // term.
                    userAndSubscriptionPlan.setNextRenewalDate(userAndSubscriptionPlan.getExpiredDate());
                    userAndSubscriptionPlan.setSendNotify(false);
                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    // The success email needs a non-empty address or a gakkenId; its
                    // PAYMENT_PROCESS template is looked up by the company and service admin
                    // passed in.
                    if ((user.getEmail() != null && !user.getEmail().isEmpty()) || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(company.getId(),
                                serviceAdmin.getId(),
                                Constant.SentEmailType.PAYMENT_PROCESS.getValue());
                        emailSenderHelper.sendEmailPaymentProcess(user, serviceAdmin, userAndSubscriptionPlan, pendingTransaction,
                                customSentEmail, company.getDomain());
                    }
                } else {
                    // Failure closes the plan now: expiredDate is pulled back to the renewal date
                    // that failed, so the plan's expiry no longer reaches past it.
                    userAndSubscriptionPlan.setStatus(Constant.Status.CANCEL.getValue());
                    // cancelProcess is set to NOT_UPLOAD only when the lookup by user id and
                    // periodic payment id returns no rows; otherwise the row keeps its existing
                    // value.
                    List<UserAndSubscriptionPlan> uploadedUserAndSubscriptionPlans = userAndSubscriptionPlanService.getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(userAndSubscriptionPlan.getUserId(), userAndSubscriptionPlan.getPeriodicPaymentId());
                    if (uploadedUserAndSubscriptionPlans.isEmpty()) {
                        userAndSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
                    }
                    userAndSubscriptionPlan.setCancel(true);
                    userAndSubscriptionPlan.setUploadStatus(null);
                    userAndSubscriptionPlan.setCancelDate(DateUtil.convertToUTC(new Date()));
                    userAndSubscriptionPlan.setExpiredDate(userAndSubscriptionPlan.getNextRenewalDate());
                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    // Here any non-null address or a gakkenId is enough; the RENEWAL_FAIL template
                    // is looked up by the user's own company and service admin ids.
                    if (user.getEmail() != null || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                                user.getServiceAdminId(),
                                Constant.SentEmailType.RENEWAL_FAIL.getValue());
                        emailSenderHelper.sendEmailRenewalFail(user, serviceAdmin, userAndSubscriptionPlan, pendingTransaction, customSentEmail);
                    }
                }
            } else {
                System.out.println("line 246 - renew - not find pending transaction");
                // With no pending transaction to capture, the plan is cancelled through the
                // helper.
                userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
            }
        } else if (userAndSubscriptionPlan.getNumberFreeTerm() == 0 || userAndSubscriptionPlan.getExpiredDate().getTime() == userAndSubscriptionPlan.getNextRenewalDate().getTime()) {
            // The previous payment transaction supplies net price, discount, tax and plan price
            // for the new one; without it the plan is cancelled and no new row is made.
            Transaction oldTransaction = transactionService.getByUserSubscriptionPlanIdAndType(userAndSubscriptionPlan.getId(), TypeTransaction.PAYMENT);
            if (oldTransaction != null) {
                oldTransaction.setRefund(true);
                // If the plan price has a fraction, the cast to int drops it, e.g. 980.5 becomes
                // 980. The transaction is created with isUploading false while the new plan row
                // below starts with isUploading true.
                Transaction transaction = Transaction.builder()
                        .price((int) userAndSubscriptionPlan.getPrice())
                        .paymentGateway(PaymentGateway.GAKKEN_ID)
                        .mpiStatus(MpiStatus.PENDING)
                        .userId(userAndSubscriptionPlan.getUserId())
                        .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                        .serviceAdminId(userAndSubscriptionPlan.getServiceAdminId())
                        .companyId(userAndSubscriptionPlan.getCompanyId())
                        .shopOrderNo(orderId)
                        .createdBill(DateUtil.convertToUTC(new Date()))
                        .isUploading(false)
                        .typeTransaction(TypeTransaction.PAYMENT)
                        .netPrice(oldTransaction.getNetPrice())
                        .discount(oldTransaction.getDiscount())
                        .tax(oldTransaction.getTax())
                        .subscriptionPlanPrice(oldTransaction.getSubscriptionPlanPrice())
                        .isRefund(false)
                        .billingDate(new Date())
                        .build();
                // The third argument of calculateExpiredDate depends on the term: BY_DAYS with
                // duration 30 passes 30, BY_DATE with dayOfMonth 15 passes 15, and any other term
                // passes 0. The base date is the old nextRenewalDate rather than the current time.
                int chargeDate = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? userAndSubscriptionPlan.getDayOfMonth() : 0;
                Date nextRenewalDate = subscriptionPlanHelper.calculateExpiredDate(userAndSubscriptionPlan.getNextRenewalDate(), userAndSubscriptionPlan.getSubscriptionTerm(), chargeDate);
                // duration is carried into the new row only for BY_DAYS; every other term stores
                // 0.
                int duration = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : 0;
                // The next-term row starts ACTIVE and not cancelled, with no free terms and with
                // nextRenewalDate and expiredDate both set to the computed date. It copies the
                // periodic payment id, register date, firstUserSubscriptionPlanId, discount and
                // tax from the due row, and its orderId is the transaction's shopOrderNo.
                UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                        .serviceAdminId(userAndSubscriptionPlan.getServiceAdminId())
                        .companyId(userAndSubscriptionPlan.getCompanyId())
                        .isUploading(true)
                        .status(Constant.Status.ACTIVE.getValue())
                        .periodicPaymentId(userAndSubscriptionPlan.getPeriodicPaymentId())
                        .price(userAndSubscriptionPlan.getPrice())
                        .userId(userAndSubscriptionPlan.getUserId())
                        .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                        .orderId(transaction.getShopOrderNo())
                        .subscriptionTerm(userAndSubscriptionPlan.getSubscriptionTerm())
                        .notifyBeforeRenewal(userAndSubscriptionPlan.getNotifyBeforeRenewal())
                        .isCancel(false)
                        .durationType(userAndSubscriptionPlan.getDurationType())
                        .subscriptionName(userAndSubscriptionPlan.getSubscriptionName())
                        .cancelReason(null)
                        .nextRenewalDate(nextRenewalDate)
                        .expiredDate(nextRenewalDate)
                        .duration(duration)
                        .numberFreeTerm(0)
                        .registerDate(userAndSubscriptionPlan.getRegisterDate())
                        .firstUserSubscriptionPlanId(userAndSubscriptionPlan.getFirstUserSubscriptionPlanId())
                        .discount(userAndSubscriptionPlan.getDiscount())
                        .tax(userAndSubscriptionPlan.getTax())
                        .originalSubscriptionPlanPrice(userAndSubscriptionPlan.getOriginalSubscriptionPlanPrice())
                        .build();
                // The new row is saved before its id is read into the transaction, so this save
                // must stay ahead of that line. The due row is then retired as EXPIRED and saved
                // last, after both transactions.
                userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
                userAndSubscriptionPlan.setStatus(Constant.Status.EXPIRED.getValue());

                transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                transactionService.save(transaction);
                transactionService.save(oldTransaction);
                userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
            } else {
                System.out.println("line 324 - renew - not file transaction");
                userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
            }
        }
    }

    /**
     * Renews one plan by card through GMO or DRARITO. A user without an account id, a card id,
     * or card status SUCCESS is skipped untouched. Such a plan stays due and comes back every run.
     */
    public void gmoAndVeritranRenewal(UserAndSubscriptionPlan userAndSubscriptionPlan, Company company, ServiceAdmin serviceAdmin, PaymentSetting paymentSetting, User user, String orderId) {
        if (user.getAccountId() != null && user.getCardId() != null && user.getCardStatus().equals(CardStatus.SUCCESS)) {
            boolean isSuccess = false;
            String orderID = orderId;
            // For BY_DATE and END_OF_MONTH, isWholePeriod is true when the plan row was created on
            // its billing day: dayOfMonth for BY_DATE, the 1st for END_OF_MONTH. A row created on
            // the 5th gives true for BY_DATE with dayOfMonth 5 and false for END_OF_MONTH. Every
            // other term leaves it true. Calendar.getInstance() uses the JVM's default time zone,
            // which decides the day read.
            boolean isWholePeriod = true;
            switch (userAndSubscriptionPlan.getSubscriptionTerm()) {
                case BY_DATE:
                case END_OF_MONTH:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(userAndSubscriptionPlan.getCreatedDate());
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int firstDay = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? userAndSubscriptionPlan.getDayOfMonth() : 1;
                    isWholePeriod = day == firstDay;
                    break;
            }
            Transaction transaction = null;
            boolean isSendEmail = false;
            // The plan price is cast to int for the gateways, dropping any fraction. A price of 0
            // or less skips both gateways and counts as paid.
            int price = (int) userAndSubscriptionPlan.getPrice();
            isSendEmail = true;
            if (price > 0) {
                EntryTranResponse entryTranResponse;
                ExecTranResponse execTranResponse;
                CardAuthorizeResponseDto cardAuthorizeResponseDto;
                // For GMO, entryTran is called with the shop id and password, and its response
                // feeds execTran with the client credentials and the user's account and card; a
                // null from either leaves isSuccess false. DRARITO charges in one call and
                // succeeds on any non-null response. Any other gateway matches no case, so
                // isSuccess stays false.
                switch (paymentSetting.getPaymentGateway()) {
                    case GMO:
                        entryTranResponse = this.gmoCardService.entryTran(paymentSetting.getGmoShopId(), paymentSetting.getGmoShopPass(), orderID, price);
                        if (entryTranResponse != null) {
                            execTranResponse = gmoCardService.execTran(entryTranResponse, orderID, paymentSetting.getClientId(), paymentSetting.getClientSecret(), user.getAccountId(), user.getCardId());
                            isSuccess = execTranResponse != null;
                        }
                        break;
                    case DRARITO:
                        cardAuthorizeResponseDto = draritoCardService.charge(orderID, user.getAccountId(), user.getCardId(), price, serviceAdmin);
                        isSuccess = cardAuthorizeResponseDto != null;
                        break;
                }
            } else {
                isSendEmail = true;
                isSuccess = true;
            }
            // The previous payment transaction supplies tax, discount, net price and plan price
            // for any new transaction. When there is none, the plan is cancelled through the
            // helper and this run's result is not recorded.
            Transaction oldTransaction = transactionService.getByUserSubscriptionPlanIdAndType(userAndSubscriptionPlan.getId(), TypeTransaction.PAYMENT);
            if (oldTransaction == null) {
                userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                return;
            }
            if (isSuccess) {
                // Discounted free-term case: with a positive price, free terms left and a positive
                // discountPrice, the outcome is written onto the existing PENDING transaction
                // rather than a new one. If that transaction is missing, the plan is cancelled.
                if (price > 0 && userAndSubscriptionPlan.getNumberFreeTerm() > 0 && userAndSubscriptionPlan.getDiscountPrice() != null && userAndSubscriptionPlan.getDiscountPrice() > 0) {
                    // update pending transaction
                    transaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
                    if (transaction == null) {
                        userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                        return;
                    }
                    transaction.setMpiStatus(MpiStatus.SUCCESS);
                    transaction.setRefund(false);
                    transactionService.save(transaction);
                    // Pulling nextRenewalDate up to expiredDate and clearing discountPrice means
                    // that when the new date is due, this condition fails and the next run for
                    // this row takes the normal branch.
                    userAndSubscriptionPlan.setNextRenewalDate(userAndSubscriptionPlan.getExpiredDate());
                    userAndSubscriptionPlan.setDiscountPrice(null);
                    userAndSubscriptionPlan.setOrderId(orderID);
                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    // The email goes out for any non-null address or a gakkenId, with the
                    // PAYMENT_PROCESS template chosen by the user's company and service admin ids.
                    if (user.getEmail() != null || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                                user.getServiceAdminId(),
                                Constant.SentEmailType.PAYMENT_PROCESS.getValue());
                        emailSenderHelper.sendEmailPaymentProcess(user, serviceAdmin, userAndSubscriptionPlan, transaction,
                                customSentEmail, company.getDomain());
                    }
                } else {
                    // Normal success: a new SUCCESS transaction is built, along with a new ACTIVE
                    // plan row for the next term, and the due row is retired as EXPIRED.
                    transaction = Transaction.builder().price(price)
                            .companyId(user.getCompanyId())
                            .serviceAdminId(user.getServiceAdminId())
                            .userId(user.getId())
                            .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                            .mpiStatus(MpiStatus.SUCCESS)
                            .createdBill(new Date())
                            .paymentGateway(paymentSetting.getPaymentGateway())
                            .typeTransaction(TypeTransaction.PAYMENT)
                            .tax(oldTransaction.getTax())
                            .discount(oldTransaction.getDiscount())
                            .netPrice(oldTransaction.getNetPrice())
                            .subscriptionPlanPrice(oldTransaction.getSubscriptionPlanPrice())
                            .isRefund(false)
                            .billingDate(new Date())
                            .build();
                    // Same term arithmetic as the GAKKEN_ID path: BY_DAYS passes duration, BY_DATE
                    // passes dayOfMonth, others pass 0, counted from the old nextRenewalDate.
                    int chargeDate = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? userAndSubscriptionPlan.getDayOfMonth() : 0;
                    Date expiredDate = subscriptionPlanHelper.calculateExpiredDate(userAndSubscriptionPlan.getNextRenewalDate(), userAndSubscriptionPlan.getSubscriptionTerm(), chargeDate);
                    int duration = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : 0;
                    UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                            .companyId(user.getCompanyId())
                            .serviceAdminId(user.getServiceAdminId())
                            .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                            .userId(user.getId())
                            .price(userAndSubscriptionPlan.getPrice())
                            .orderId(orderID)
                            .status(Constant.Status.ACTIVE.getValue())
                            .isCancel(false)
                            .notifyBeforeRenewal(userAndSubscriptionPlan.getNotifyBeforeRenewal())
                            .expiredDate(expiredDate)
                            .nextRenewalDate(expiredDate)
                            .subscriptionName(userAndSubscriptionPlan.getSubscriptionName())
                            .cancelReason(null)
                            .subscriptionTerm(userAndSubscriptionPlan.getSubscriptionTerm())
                            .duration(duration)
                            .numberFreeTerm(0)
                            .registerDate(userAndSubscriptionPlan.getRegisterDate())
                            .firstUserSubscriptionPlanId(userAndSubscriptionPlan.getFirstUserSubscriptionPlanId())
                            .discount(userAndSubscriptionPlan.getDiscount())
                            .tax(userAndSubscriptionPlan.getTax())
                            .originalSubscriptionPlanPrice(userAndSubscriptionPlan.getOriginalSubscriptionPlanPrice())
                            .build();
                    userAndSubscriptionPlan.setStatus(Constant.Status.EXPIRED.getValue());

                    // Saving the new row first gives it the id that is written onto the
                    // transaction before the transaction is saved; the email then describes the
                    // new row, not the expired one.
                    userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                    transactionService.save(transaction);
                    if (user.getEmail() != null || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                                user.getServiceAdminId(),
                                Constant.SentEmailType.PAYMENT_PROCESS.getValue());
                        emailSenderHelper.sendEmailPaymentProcess(user, serviceAdmin, newUserAndSubscriptionPlan, transaction,
                                customSentEmail, company.getDomain());
                    }
                }
            } else {
                //payment failed
                if (price > 0 && userAndSubscriptionPlan.getNumberFreeTerm() > 0 && userAndSubscriptionPlan.getDiscountPrice() != null && userAndSubscriptionPlan.getDiscountPrice() > 0) {
                    // Discounted free-term failure: the pending transaction is marked FAILURE and
                    // the due row itself is cancelled with reason BY_ADMIN, its expiry pulled back
                    // to the failed renewal date. No new plan row is created on this path.
                    transaction = transactionService.getByUserSubscriptionPlanIdAndMpiStatusAndType(userAndSubscriptionPlan.getId(), MpiStatus.PENDING, TypeTransaction.PAYMENT);
                    if (transaction == null) {
                        userAndSubscriptionPlanHelper.updateUserAndSubscriptionPlanToCancel(userAndSubscriptionPlan);
                        return;
                    }
                    transaction.setMpiStatus(MpiStatus.FAILURE);
                    transaction.setRefund(false);
                    transactionService.save(transaction);
                    userAndSubscriptionPlan.setStatus(Constant.Status.CANCEL.getValue());
                    userAndSubscriptionPlan.setCancel(true);
                    userAndSubscriptionPlan.setUploadStatus(null);
                    userAndSubscriptionPlan.setCancelDate(DateUtil.convertToUTC(new Date()));
                    userAndSubscriptionPlan.setCancelReason(CancelReason.BY_ADMIN);
                    userAndSubscriptionPlan.setExpiredDate(userAndSubscriptionPlan.getNextRenewalDate());
                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    if (user.getEmail() != null || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                                user.getServiceAdminId(),
                                Constant.SentEmailType.RENEWAL_FAIL.getValue());
                        emailSenderHelper.sendEmailRenewalFail(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
                    }
                } else {
                    // Normal failure: the FAILURE transaction is saved here without a plan id and
                    // saved again once the new row exists and its id is known.
                    transaction = Transaction.builder().price(price)
                            .companyId(user.getCompanyId())
                            .serviceAdminId(user.getServiceAdminId())
                            .userId(user.getId())
                            .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                            .mpiStatus(MpiStatus.FAILURE)
                            .createdBill(new Date())
                            .paymentGateway(paymentSetting.getPaymentGateway())
                            .typeTransaction(TypeTransaction.PAYMENT)
                            .tax(oldTransaction.getTax())
                            .discount(oldTransaction.getDiscount())
                            .netPrice(oldTransaction.getNetPrice())
                            .subscriptionPlanPrice(oldTransaction.getSubscriptionPlanPrice())
                            .isRefund(false)
                            .billingDate(new Date())
                            .build();
                    transactionService.save(transaction);

                    // Same term arithmetic again, so the cancelled row below covers the same span
                    // a successful renewal would have.
                    int chargeDate = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? userAndSubscriptionPlan.getDayOfMonth() : 0;
                    Date expiredDate = subscriptionPlanHelper.calculateExpiredDate(userAndSubscriptionPlan.getNextRenewalDate(), userAndSubscriptionPlan.getSubscriptionTerm(), chargeDate);
                    int duration = userAndSubscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? userAndSubscriptionPlan.getDuration() : 0;
                    // The next-term row is created already cancelled, with CANCEL status, isCancel
                    // true and reason BY_ADMIN, and with its computed expiry. Once its
                    // nextRenewalDate passes, doWork sees isCancel and closes it instead of
                    // charging again.
                    UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                            .companyId(user.getCompanyId())
                            .serviceAdminId(user.getServiceAdminId())
                            .subscriptionPlanId(userAndSubscriptionPlan.getSubscriptionPlanId())
                            .userId(user.getId())
                            .price(userAndSubscriptionPlan.getPrice())
                            .orderId(orderID)
                            .status(Constant.Status.CANCEL.getValue())
                            .cancelDate(new Date())
                            .isCancel(true)
                            .notifyBeforeRenewal(userAndSubscriptionPlan.getNotifyBeforeRenewal())
                            .expiredDate(expiredDate)
                            .nextRenewalDate(expiredDate)
                            .subscriptionName(userAndSubscriptionPlan.getSubscriptionName())
                            .cancelReason(CancelReason.BY_ADMIN)
                            .subscriptionTerm(userAndSubscriptionPlan.getSubscriptionTerm())
                            .duration(duration)
                            .numberFreeTerm(0)
                            .registerDate(userAndSubscriptionPlan.getRegisterDate())
                            .firstUserSubscriptionPlanId(userAndSubscriptionPlan.getFirstUserSubscriptionPlanId())
                            .discount(userAndSubscriptionPlan.getDiscount())
                            .tax(userAndSubscriptionPlan.getTax())
                            .originalSubscriptionPlanPrice(userAndSubscriptionPlan.getOriginalSubscriptionPlanPrice())
                            .build();
                    userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
                    // The due row is retired as EXPIRED even though payment failed, which leaves
                    // the new cancelled row as the latest for this user and plan.
                    userAndSubscriptionPlan.setStatus(Constant.Status.EXPIRED.getValue());

                    userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
                    transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                    transactionService.save(transaction);
                    if (user.getEmail() != null || user.getGakkenId() != null) {
                        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                                user.getServiceAdminId(),
                                Constant.SentEmailType.RENEWAL_FAIL.getValue());
                        // The failure email refers to the new cancelled row and the FAILURE
                        // transaction, with the RENEWAL_FAIL template chosen by the user's company
                        // and service admin ids.
                        emailSenderHelper.sendEmailRenewalFail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
                    }
                }
            }
        }
    }
}
