/*
 * Implements REST endpoints under /api/v1/gakken-payment that take a subscription plan payment
 * through the Gakken ID gateway. createOrderReceive prices the plan, registers an order with the
 * gateway, saves a PENDING Transaction and returns the gateway link. getInfo previews that pending
 * order, confirmOrder confirms and, when no free term applies, captures it and creates the user's
 * subscription, and refund reverses a captured payment and cancels the subscription. The
 * Transaction row, found by gidOrderNo and its MpiStatus, is the state the steps share, so getInfo
 * and confirmOrder work only after createOrderReceive has saved it as PENDING. Each endpoint
 * resolves company, service admin, user and active payment setting again from the session and
 * refuses unless that setting names GAKKEN_ID.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.SentEmailType;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.Constant.SystemRole;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CouponResponse;
import com.miritor.system.controller.model.reponse.PaymentAmount;
import com.miritor.system.controller.model.reponse.RefundRes;
import com.miritor.system.controller.model.reponse.SubscriptionPlanResponse;
import com.miritor.system.controller.model.request.ConfirmOrderRequest;
import com.miritor.system.controller.model.request.CreateOrderReceiveRequest;
import com.miritor.system.controller.model.request.RefundRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndCoupon;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gakken_id.CaptureRes;
import com.miritor.system.payment_gateway.gakken_id.CardRes;
import com.miritor.system.payment_gateway.gakken_id.ConfirmRes;
import com.miritor.system.payment_gateway.gakken_id.GakkenService;
import com.miritor.system.payment_gateway.gakken_id.OrderReceiveRes;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_discount.SubscriptionDiscountService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.miritor.system.controller.response.APIStatus.*;

@RestController
@RequestMapping("/api/v1/gakken-payment")
public class GakkenPaymentController extends AbstractBaseController {

    private static final Logger log = LoggerFactory.getLogger(GakkenPaymentController.class);

    /**
     * Collaborators are set once by the constructor. gakkenService makes all gateway calls, the
     * *Service fields read and write stored entities, gakkenPaymentHelper computes prices and
     * subscriptionPlanHelper computes renewal and expiry dates.
     */
    private final GakkenService gakkenService;
    private final UserService userService;
    private final CompanyService companyService;
    private final ServiceAdminService serviceAdminService;
    private final SubscriptionPlanService subscriptionPlanService;
    private final UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    private final ManageCouponService manageCouponService;
    private final CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;
    private final SubscriptionDiscountService subscriptionDiscountService;
    private final DiscountOrdinalService discountOrdinalService;
    private final SubscriptionPlanHelper subscriptionPlanHelper;
    private final TransactionService transactionService;
    private final UserAndCouponService userAndCouponService;
    private final EmailSenderHelper emailSenderHelper;
    private final CustomSentEmailService customSentEmailService;
    private final GakkenPaymentHelper gakkenPaymentHelper;
    private final PaymentSettingService paymentSettingService;
    private final RedisSessionService redisSessionService;
    private final UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
    private final CompanyHelper companyHelper;

    /**
     * Constructor injection: Spring supplies each bean when the controller is built, and the final
     * fields are not reassigned afterwards.
     */
    public GakkenPaymentController(GakkenService gakkenService, UserService userService, CompanyService companyService,
                                   ServiceAdminService serviceAdminService, SubscriptionPlanService subscriptionPlanService,
                                   UserAndSubscriptionPlanService userAndSubscriptionPlanService,
                                   ManageCouponService manageCouponService, CouponAndSubscriptionPlanService couponAndSubscriptionPlanService,
                                   SubscriptionDiscountService subscriptionDiscountService,
                                   DiscountOrdinalService discountOrdinalService,
                                   SubscriptionPlanHelper subscriptionPlanHelper,
                                   TransactionService transactionService, UserAndCouponService userAndCouponService,
                                   EmailSenderHelper emailSenderHelper,
                                   CustomSentEmailService customSentEmailService, GakkenPaymentHelper gakkenPaymentHelper, PaymentSettingService paymentSettingService, RedisSessionService redisSessionService, UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper, CompanyHelper companyHelper) {
        this.gakkenService = gakkenService;
        this.userService = userService;
        this.companyService = companyService;
        this.serviceAdminService = serviceAdminService;
        this.subscriptionPlanService = subscriptionPlanService;
        this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
        this.manageCouponService = manageCouponService;
        this.couponAndSubscriptionPlanService = couponAndSubscriptionPlanService;
        this.subscriptionDiscountService = subscriptionDiscountService;
        this.discountOrdinalService = discountOrdinalService;
        this.subscriptionPlanHelper = subscriptionPlanHelper;
        this.transactionService = transactionService;
        this.userAndCouponService = userAndCouponService;
        this.emailSenderHelper = emailSenderHelper;
        this.customSentEmailService = customSentEmailService;
        this.gakkenPaymentHelper = gakkenPaymentHelper;
        this.paymentSettingService = paymentSettingService;
        this.redisSessionService = redisSessionService;
        this.userAndSubscriptionPlanHelper = userAndSubscriptionPlanHelper;
        this.companyHelper = companyHelper;
    }

    /**
     * Starts a payment: it validates caller, tenant settings and plan, prices the order, asks the
     * gateway for an order and returns the gateway's payment link. The client later comes back
     * with the gateway's gidOrderNo, which getInfo and confirmOrder use to find the Transaction
     * saved here in PENDING state.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(method = RequestMethod.POST, path = "/order-receive")
    public ResponseEntity<RestAPIResponse> createOrderReceive(@RequestHeader("X-Access-Token") String accessToken,
                                                              @Valid @RequestBody CreateOrderReceiveRequest createOrderReceiveRequest,
                                                              @AuthSession AuthUser authUser) {
        String state;
        try {
            // The client's state value is form-URL-encoded before it is embedded in the link; for
            // example "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so the
            // catch only satisfies the checked exception.
            state = URLEncoder.encode(createOrderReceiveRequest.getState(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new ApplicationException(ERR_INTERNAL_SERVER, "Encode URL fail");
        }

        User user = null;
        // Group users are resolved through their user-group id, scoped to the session's company
        // and service admin. Any other role is looked up directly by id and must be ACTIVE. The
        // same branch recurs in getInfo, confirmOrder and refund.
        if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
                    authUser.getCompanyId(), authUser.getServiceAdminId());
        } else {
            user = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
        }

        // A missing user ends the request with ERR_USER_NOT_FOUND before any gateway call or
        // write.
        ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

        // Trimming keeps stray spaces from breaking both the id lookup and the ref-code lookup
        // below. A missing coupon code stays null and is passed to calculatePrice as null.
        String subscriptionPlanId = createOrderReceiveRequest.getSubscriptionPlanId().trim();
        String couponCode = createOrderReceiveRequest.getCouponCode() != null
                ? createOrderReceiveRequest.getCouponCode().trim()
                : null;

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());

        ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);

        // A service admin that hides subscription status accepts no purchases. This check runs
        // before the payment setting and plan are looked up.
        if (!serviceAdmin.isShowSubscriptionStatus()) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }

        // Only the service admin's active payment setting counts. Its gateway must be GAKKEN_ID,
        // so a tenant configured for another gateway gets ERR_FORBIDDEN from these endpoints.
        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(
                authUser.getCompanyId(), serviceAdmin.getId());

        ValidatorUtil.notNull(paymentSetting, ERR_PAYMENT_SETTING_NOT_FOUND);

        if(!paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)){
            throw new ApplicationException(ERR_FORBIDDEN);
        }

        // The request's plan id doubles as a ref code. It is tried first as a plan id and, only if
        // that finds nothing, as a ref code. A plan found by id must be public, and one found by
        // ref code must not be, so non-public plans are reachable only through their ref code. For
        // example, the ref code of a public plan yields ERR_FORBIDDEN even though the plan exists.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService
                .getByIdAndCompanyIdAndServiceAdminId(subscriptionPlanId, user.getCompanyId(), user.getServiceAdminId());

        if (subscriptionPlan == null) {
            subscriptionPlan = subscriptionPlanService
                    .getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(subscriptionPlanId,
                            authUser.getCompanyId(), authUser.getServiceAdminId());

            ValidatorUtil.notNull(subscriptionPlan, ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

            if (subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(ERR_FORBIDDEN);
            }
        } else {
            if (!subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(ERR_FORBIDDEN);
            }
        }

        UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService
                .getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());

        // A user may hold one subscription per plan. Any row returned for this user and plan
        // aborts with SUBSCRIPTION_PLAN_BEEN_REGISTERED before a gateway order exists.
        ValidatorUtil.mustNull(userAndSubscriptionPlan, SUBSCRIPTION_PLAN_BEEN_REGISTERED);

        /**Tìm các đăng ký đã hủy trước đó*/
        UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService.
                getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());

        // calculatePrice receives the coupon code, the user, the plan and the earlier cancelled
        // registration, if any. getInfo and confirmOrder call it again with the same four inputs,
        // so every step prices the order from the same data.
        PaymentAmount paymentAmount = gakkenPaymentHelper.calculatePrice(couponCode, user, subscriptionPlan,
                cancelUserAndSubscriptionPlan);

        // An order whose capture amount is 0 or negative is refused with
        // PAYMENT_ZERO_AND_FREE_TERM, so this method only asks the gateway for a positive charge.
        if (paymentAmount.getCaptureAmount() <= 0) {
            throw new ApplicationException(PAYMENT_ZERO_AND_FREE_TERM);
        }

        Date now = DateUtil.convertToUTC(new Date());
        // The shop order number is the converted UTC time in milliseconds, written as a decimal
        // string. It is stored on the transaction and sent to the gateway again when the order is
        // confirmed.
        String shopOrderNo = String.valueOf(now.getTime());

        // The caller's X-Access-Token is the key to the Redis session, which holds the user's own
        // Gakken access token. A missing session gives ERR_BAD_REQUEST.
        RedisSession redisSession = redisSessionService.getByAccessToken(accessToken);
        ValidatorUtil.notNull(redisSession, APIStatus.ERR_BAD_REQUEST, "redisSession not found");

        // The gateway receives net amount, tax, coupon discount and capture amount as separate
        // values. Each is cast from double to int, which drops any fraction, so a tax of 99.6 is
        // sent as 99. The call carries both the service admin's privileged token and the user's
        // token.
        OrderReceiveRes orderReceive = gakkenService.createOrderReceive(
                serviceAdmin.getGakkenServiceCode(),
                serviceAdmin.getGakkenPrivilegedAccessToken(),
                (int) paymentAmount.getNetAmount(),
                (int) paymentAmount.getTax(),
                (int) paymentAmount.getDiscountCoupon(),
                (int) paymentAmount.getCaptureAmount(),
                redisSession.getAccessTokenGakken(),
                shopOrderNo
        );

        if (orderReceive == null) {
            throw new ApplicationException(ERR_CREATE_ORDER_RECEIVE_FAIL);
        }

        paymentAmount.getManageCoupon();

        // The pending Transaction links the steps. It stores the gateway's gidOrderNo, the shop
        // order number and the int capture price that confirmOrder later charges, plus the
        // discount, net and tax breakdown. isRefund starts false, and in this controller only the
        // paid path of confirmOrder sets it to true.
        Transaction pendingTransaction = Transaction.builder()
                .gidOrderNo(orderReceive.getGidOrderNo())
                .mpiStatus(MpiStatus.PENDING)
                .price((int) paymentAmount.getCaptureAmount())
                .companyId(company.getId())
                .serviceAdminId(serviceAdmin.getId())
                .userId(user.getId())
                .shopOrderNo(shopOrderNo)
                .subscriptionPlanId(subscriptionPlan.getId())
                .paymentGateway(PaymentGateway.GAKKEN_ID)
                .createdBill(DateUtil.convertToUTC(new Date()))
                .typeTransaction(TypeTransaction.PAYMENT)
                .discount(paymentAmount.getDiscountCoupon())
                .netPrice(paymentAmount.getNetAmount())
                .tax(paymentAmount.getTax())
                .subscriptionPlanPrice(subscriptionPlan.getPrice())
                .isRefund(false)
                .build();
        // The transaction is saved before the link is returned, so the PENDING row already exists
        // when the user comes back from the gateway.
        this.transactionService.save(pendingTransaction);

        // The redirect URL is only trimmed, not encoded as state is, before both go into the link.
        String redirectUrl = createOrderReceiveRequest.getRedirectUrl().trim();

        return responseUtil.successResponse(gakkenService.createLinkOrderReceive(serviceAdmin.getGakkenServiceCode(),
                orderReceive.getGidOrderToken(), redirectUrl, state));

    }

    /**
     * Read-only preview of a pending order for a confirmation screen. It repeats the checks of
     * createOrderReceive, fetches the card the gateway holds for the order and recomputes the
     * price. The method itself saves nothing.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(method = RequestMethod.GET, path = "/get-info")
    public ResponseEntity<RestAPIResponse> getInfo(@RequestParam(name = "subscription_plan_id") String subscriptionPlanId,
                                                   @RequestParam(name = "coupon_code", required = false, defaultValue = "") String couponCode,
                                                   @RequestParam(name = "gid_order_no") String gidOrderNo,
                                                   @AuthSession AuthUser authUser) {

        // The gidOrderNo must belong to a PENDING Transaction, so the preview is refused once
        // confirmOrder has moved it to another status.
        Transaction transaction = this.transactionService.getByGidOrderNoAndMpiStatus(gidOrderNo.trim(), MpiStatus.PENDING);
        ValidatorUtil.notNull(transaction, ERR_TRANSACTION_NOT_FOUND);

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());

        ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);

        User user = null;
        if (authUser.getSystemRole() == SystemRole.GROUP_USER) {
            user = userService
                    .getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
                            company.getId(), serviceAdmin.getId());
        } else {
            user = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
        }

        ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

        gidOrderNo = gidOrderNo.trim();
        subscriptionPlanId = subscriptionPlanId.trim();
        // coupon_code defaults to an empty string rather than null, so trim() always has a string
        // here. An omitted code reaches calculatePrice as "".
        couponCode = couponCode.trim();

        // Card details are fetched from the gateway for this order. A null reply is reported as
        // ERR_FORBIDDEN.
        CardRes cardRes = gakkenService.getCardInfo(serviceAdmin.getGakkenServiceCode(),
                serviceAdmin.getGakkenPrivilegedAccessToken(), gidOrderNo);

        if (cardRes == null) {
            throw new ApplicationException(ERR_FORBIDDEN);
        }

        // The plan is resolved by the same id-then-ref-code rule, with the same public/non-public
        // check, as in createOrderReceive.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService
                .getByIdAndCompanyIdAndServiceAdminId(subscriptionPlanId,
                        user.getCompanyId(), user.getServiceAdminId());

        if (subscriptionPlan == null) {
            subscriptionPlan = subscriptionPlanService
                    .getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(subscriptionPlanId,
                            authUser.getCompanyId(), authUser.getServiceAdminId());

            ValidatorUtil.notNull(subscriptionPlan, ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

            if (subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(ERR_FORBIDDEN);
            }
        } else {
            if (!subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(ERR_FORBIDDEN);
            }
        }

        UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService
                .getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());

        if (!serviceAdmin.isShowSubscriptionStatus()) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }

        PaymentSetting paymentSetting = this.paymentSettingService.getActiveByCompanyIdAndServiceAdminId
                (company.getId(), serviceAdmin.getId());

        ValidatorUtil.notNull(paymentSetting, ERR_PAYMENT_SETTING_NOT_FOUND);

        if(!paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)){
            throw new ApplicationException(ERR_FORBIDDEN);
        }

        PaymentAmount paymentAmount = gakkenPaymentHelper.calculatePrice(couponCode, user, subscriptionPlan,
                cancelUserAndSubscriptionPlan);

        if (paymentAmount.getCaptureAmount() <= 0) {
            throw new ApplicationException(PAYMENT_ZERO_AND_FREE_TERM);
        }


        // Yearly estimate: 365 divided by the plan duration, rounded up to whole periods, times
        // the per-period charge. For duration 30 and a charge of 1000, 365/30 = 12.17, ceil gives
        // 13, so the estimate is 13000. The division is done in double, so a duration of 0 gives
        // Infinity instead of an exception.
        double estimatedCostOneYear = Math.ceil(365d / subscriptionPlan.getDuration()) * paymentAmount.getCaptureAmount();

        SubscriptionPlanResponse subscriptionPlanResponse = new SubscriptionPlanResponse();
        subscriptionPlanResponse.setId(subscriptionPlan.getId());
        subscriptionPlanResponse.setCompanyId(company.getId());
        subscriptionPlanResponse.setName(subscriptionPlan.getName());
        subscriptionPlanResponse.setDescription(subscriptionPlan.getDescription());
        subscriptionPlanResponse.setPaymentGateway(paymentSetting.getPaymentGateway());
        subscriptionPlanResponse.setCostForOneYear(estimatedCostOneYear);

        // Only BY_DAYS plans report a duration and only BY_DATE plans report a day of month. The
        // field that does not apply is left unset.
        if (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS)) {
            subscriptionPlanResponse.setDuration(subscriptionPlan.getDuration());
        }

        if (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE)) {
            subscriptionPlanResponse.setDayOfMonth(subscriptionPlan.getDayOfMonth());
        }

        // price is the amount actually charged, discountPrice is the helper's original discount,
        // and discount is the coupon discount truncated to int.
        subscriptionPlanResponse.setPrice(paymentAmount.getCaptureAmount());
        subscriptionPlanResponse.setDiscountPrice(paymentAmount.getOriginalDiscount());

        subscriptionPlanResponse.setDiscount((int) paymentAmount.getDiscountCoupon());
        subscriptionPlanResponse.setCreatedDate(subscriptionPlan.getCreatedDate());
        subscriptionPlanResponse.setDurationType(subscriptionPlan.getDurationType());

        // The free term is shown only when the user has no earlier cancelled registration of this
        // plan, the plan has free terms, and the plan id is missing from the registered set
        // returned by userAndSubscriptionPlanHelper. Otherwise 0 is shown. For example, a plan
        // with 14 free terms shows 14 to a first-time user and 0 to a user who cancelled it
        // before. confirmOrder applies the same rule.
        if (cancelUserAndSubscriptionPlan == null && subscriptionPlan.getNumberFreeTerm() > 0) {

            Set<String> registeredSubscriptionPlanIds = this.userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);

            if (registeredSubscriptionPlanIds == null || registeredSubscriptionPlanIds.isEmpty() ||
                    !registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                subscriptionPlanResponse.setNumberFreeTerm(subscriptionPlan.getNumberFreeTerm());
            } else {
                subscriptionPlanResponse.setNumberFreeTerm(0);
            }

        } else {
            subscriptionPlanResponse.setNumberFreeTerm(0);
        }

        subscriptionPlanResponse.setCardInfo(cardRes);
        subscriptionPlanResponse.setTax(paymentAmount.getTax());
        subscriptionPlanResponse.setNetAmount(paymentAmount.getNetAmount());

        // A coupon block is included only when the helper attached a coupon to the computed
        // amount.
        subscriptionPlanResponse.setCouponResponse(
                paymentAmount.getManageCoupon() != null ? new CouponResponse(paymentAmount.getManageCoupon()) : null);

        return responseUtil.successResponse(subscriptionPlanResponse);
    }

    /**
     * Completes a pending order. After the transaction is found, each check here that fails first
     * marks it FAILURE through updateTransactionFailure and then throws, so the same gidOrderNo
     * can no longer be found as PENDING. With a free term the order is confirmed only; otherwise
     * it is confirmed and captured.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(method = RequestMethod.POST, path = "/confirm-order")
    public ResponseEntity<RestAPIResponse> confirmOrder(@Valid @RequestBody ConfirmOrderRequest confirmOrderRequest,
                                                        @AuthSession AuthUser authUser) {

        String gidOrderNo = confirmOrderRequest.getGidOrderNo().trim();
        String couponCode = confirmOrderRequest.getCouponCode() != null
                ? confirmOrderRequest.getCouponCode().trim()
                : null;

        Transaction transaction = this.transactionService.getByGidOrderNoAndMpiStatus(gidOrderNo, MpiStatus.PENDING);
        ValidatorUtil.notNull(transaction, ERR_TRANSACTION_NOT_FOUND);

        // The shop order number comes from the stored transaction, not the request, so the gateway
        // gets the value sent when the order was created.
        String shopOrderNo = transaction.getShopOrderNo();

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());

        // The failure mark is written before the null check throws, so the transaction is closed
        // even though the request ends with ERR_COMPANY_NOT_FOUND. Each lookup below follows the
        // same two steps.
        if (company == null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(),
                authUser.getCompanyId());

        if (serviceAdmin == null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);

        // A service admin that hides subscription status closes the order as FAILURE, even though
        // the order was created earlier.
        if (!serviceAdmin.isShowSubscriptionStatus()) {
            updateTransactionFailure(transaction);
            throw new ApplicationException(ERR_FORBIDDEN);
        }

        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(
                authUser.getCompanyId(), serviceAdmin.getId());

        if (paymentSetting == null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.notNull(paymentSetting, ERR_PAYMENT_SETTING_NOT_FOUND);

        if(!paymentSetting.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)){
            updateTransactionFailure(transaction);
            throw new ApplicationException(ERR_FORBIDDEN);
        }

        User user = null;
        if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
                    authUser.getCompanyId(), authUser.getServiceAdminId());
        } else {
            user = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
        }

        if (user == null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

        CustomSentEmail customSentEmail = null;
        // The CONFIRM_ORDER email template is required only when the user has an email or a Gakken
        // id. That is the same condition that later triggers sendEmail, so a user without either
        // can finish without a template.
        if (user.getEmail() != null || user.getGakkenId() != null) {
            customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                    user.getServiceAdminId(), SentEmailType.CONFIRM_ORDER.getValue());

            if (customSentEmail == null) {
                updateTransactionFailure(transaction);
            }

            ValidatorUtil.notNull(customSentEmail, ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
        }


        // The plan comes from the id stored on the transaction, which is always the plan's real
        // id. It is looked up by id only, so a plan first reached through its ref code is still
        // found.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService
                .getByIdAndCompanyIdAndServiceAdminId(transaction.getSubscriptionPlanId(), company.getId(), serviceAdmin.getId());

        if (subscriptionPlan == null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.notNull(subscriptionPlan, ERR_SUBSCRIPTION_PLAN_NOT_FOUND);

        UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService
                .getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());

        if (userAndSubscriptionPlan != null) {
            updateTransactionFailure(transaction);
        }

        ValidatorUtil.mustNull(userAndSubscriptionPlan, SUBSCRIPTION_PLAN_BEEN_REGISTERED);

        // Moves the transaction from PENDING to CHARGING for this company, service admin and user
        // before any gateway call. A result of 0 means no row was updated, which is treated as a
        // payment already being processed and ends with ERR_PAYMENT_IS_PROCESSING.
        int isSuccess = this.transactionService
                .updateChargingTransaction(confirmOrderRequest.getGidOrderNo().trim(), MpiStatus.CHARGING, company.getId(), serviceAdmin.getId(), user.getId());

        if (isSuccess == 0) {
            updateTransactionFailure(transaction);
            throw new ApplicationException(ERR_PAYMENT_IS_PROCESSING);
        }

        /**Tìm các đăng ký đã hủy trước đó*/
        UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService.
                getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());

        // The stored price, which is the capture amount fixed at order time, must still be
        // positive.
        if (transaction.getPrice() <= 0) {
            updateTransactionFailure(transaction);
            throw new ApplicationException(PAYMENT_ZERO_AND_FREE_TERM);
        }

        ManageCoupon manageCoupon = null;

        // Coupon rules are enforced again at confirm time. The code must exist for this company
        // and service admin, have uses left unless unlimited, not be past its expiry date compared
        // with UTC now, and be linked to this plan. For example, numberOfUsages 5 with
        // numberOfUsed 5 is rejected, while 4 passes and is counted up to 5 further down.
        if (couponCode != null && !couponCode.trim().isEmpty()) {

            manageCoupon = manageCouponService.getByCouponCode(company.getId(), serviceAdmin.getId(), couponCode);

            if (manageCoupon == null) {
                updateTransactionFailure(transaction);
            }

            ValidatorUtil.notNull(manageCoupon, ERR_COUPON_INVALID);

            if (!manageCoupon.isUnlimited() && manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
                updateTransactionFailure(transaction);
                throw new ApplicationException(ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER);
            }

            if (DateUtil.convertToUTC(new Date()).after(manageCoupon.getExpiredDate())) {
                updateTransactionFailure(transaction);
                throw new ApplicationException(ERR_COUPON_INVALID);
            }

            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlanList = couponAndSubscriptionPlanService
                    .getAllByManageCouponIdAndSubscriptionPlanId(manageCoupon.getId(), subscriptionPlan.getId());

            if (couponAndSubscriptionPlanList.isEmpty()) {
                updateTransactionFailure(transaction);
                throw new ApplicationException(ERR_COUPON_INVALID);
            }
        }

        // The price is recomputed for the amounts stored on the new subscription. The gateway
        // itself is charged transaction.getPrice(), the amount fixed at order time.
        PaymentAmount paymentAmount = gakkenPaymentHelper.calculatePrice(couponCode, user, subscriptionPlan,
                cancelUserAndSubscriptionPlan);

        // Free terms apply only to a first registration. An earlier cancelled registration of the
        // plan forces 0, and so does the plan id appearing in the user's registered set.
        int numberFreeTerm = cancelUserAndSubscriptionPlan == null
                ? subscriptionPlan.getNumberFreeTerm()
                : 0;

        if (numberFreeTerm > 0) {

            Set<String> registeredSubscriptionPlanIds = this.userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);

            if (registeredSubscriptionPlanIds != null && !registeredSubscriptionPlanIds.isEmpty()) {
                if (registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                    numberFreeTerm = 0;
                }
            }
        }

        // Free-term path: the gateway order is confirmed for the stored price but not captured.
        // The subscription starts now, and its first renewal is pushed out by the free term.
        if (numberFreeTerm > 0) {

            ConfirmRes confirmRes = gakkenService.confirmOrder(
                    serviceAdmin.getGakkenServiceCode(),
                    serviceAdmin.getGakkenPrivilegedAccessToken(),
                    transaction.getPrice(),
                    gidOrderNo,
                    shopOrderNo
            );

            if (confirmRes == null || !confirmRes.getOrderStatus().equals("COMPLETED")) {
                updateTransactionFailure(transaction);
                throw new ApplicationException(ERR_PAYMENT_FAIL);
            }

            String periodicPaymentId = confirmOrderRequest.getPeriodicPaymentId().trim();

            // The duration is stored only for BY_DAYS plans and is 0 for any other term.
            int duration = (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS))
                    ? subscriptionPlan.getDuration()
                    : 0;

            // For BY_DAYS the next renewal is numberFreeTerm units out and expiry is
            // numberFreeTerm plus duration. For BY_DATE the renewal uses the plan's day of month,
            // while expiry still adds numberFreeTerm and duration. For a BY_DAYS plan with 7 free
            // terms and duration 30, calculateExpiredDate receives 7 for renewal and 37 for
            // expiry. Any other term gets 0 for renewal.
            int chargeDateNumber = (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS))
                    ? numberFreeTerm : (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE))
                    ? subscriptionPlan.getDayOfMonth()
                    : 0;

            Date nextRenewalDate = subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                    subscriptionPlan.getSubscriptionTerm(), chargeDateNumber);

            int expireDateNumber = numberFreeTerm + subscriptionPlan.getDuration();

            Date expiredDate = subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                    subscriptionPlan.getSubscriptionTerm(), expireDateNumber);

            // numberFreeTerm is stored from the plan, and discountPrice holds the price saved on
            // the transaction.
            UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                    .companyId(user.getCompanyId())
                    .subscriptionName(subscriptionPlan.getName())
                    .serviceAdminId(user.getServiceAdminId())
                    .discountPrice((double) transaction.getPrice())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .userId(user.getId())
                    .durationType(subscriptionPlan.getDurationType())
                    .notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
                    .price(paymentAmount.getCaptureAmount())
                    .orderId(transaction.getShopOrderNo())
                    .periodicPaymentId(periodicPaymentId)
                    .isCancel(false)
                    .status(Status.ACTIVE.getValue())
                    .subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
                    .cancelReason(null)
                    .duration(duration)
                    .numberFreeTerm(subscriptionPlan.getNumberFreeTerm())
                    .nextRenewalDate(nextRenewalDate)
                    .expiredDate(expiredDate)
                    .registerDate(new Date())
                    .tax(10)
                    .discount(paymentAmount.getPercentageOriginalDiscount())
                    .originalSubscriptionPlanPrice(subscriptionPlan.getPrice())
                    .build();

            UserAndCoupon newUserAndCoupon = null;

            if (manageCoupon != null) {

                newUserAndCoupon = new UserAndCoupon();

                newUserAndCoupon.setCompanyId(user.getCompanyId());
                newUserAndCoupon.setServiceAdminId(user.getServiceAdminId());
                newUserAndCoupon.setCouponId(manageCoupon.getId());
                newUserAndCoupon.setStatus(Constant.Status.ACTIVE.getValue());
                newUserAndCoupon.setUserId(user.getId());
                newUserAndCoupon.setCreatedDate(new Date());
                newUserAndCoupon.setCouponName(manageCoupon.getName() + manageCoupon.getSuffix());
                newUserAndCoupon.setCouponType(manageCoupon.getCouponType());
                newUserAndCoupon.setCurrency(manageCoupon.getCurrency());
                newUserAndCoupon.setPercentage(manageCoupon.getPercentage());
            }

            // The coupon's use count grows by one only after the gateway has confirmed the order.
            if (manageCoupon != null) {
                manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() + 1);
                manageCouponService.save(manageCoupon);
            }

            // The subscription is saved first so that it has an id. Both the transaction and the
            // coupon link below refer to that id.
            userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);

            // Billing starts numberFreeTerm days from now, in milliseconds: 7 gives 7 × 86,400,000
            // = 604,800,000 ms. The long cast keeps the product from overflowing int; 25 days
            // (2,160,000,000) would exceed Integer.MAX_VALUE.
            Date billingDate = new Date(new Date().getTime() + ((long) numberFreeTerm * 24 * 60 * 60 * 1000));

            transaction.setBillingDate(billingDate);
            transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
            this.transactionService.save(transaction);

            if (newUserAndCoupon != null) {
                newUserAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());

                this.userAndCouponService.save(newUserAndCoupon);

                // When a coupon was used, the subscription is saved a second time with
                // firstUserSubscriptionPlanId set to its own id. Without a coupon this method
                // leaves that field unset.
                newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                this.userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            }

            if (user.getEmail() != null || user.getGakkenId() != null) {
                log.info("Send email free");
                sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
            }

            // The transaction goes back from CHARGING to PENDING, with billing date and
            // subscription link set and isRefund unchanged. refund() requires SUCCESS, so it
            // rejects this transaction while it stays in that state.
            this.transactionService.updateTransactionIntoPending(transaction.getId(), MpiStatus.PENDING);
            return responseUtil.successResponse("ok");
        }

        // Paid path: the order is confirmed and then captured, and each call must report
        // COMPLETED. A failure of either marks the transaction FAILURE before any subscription or
        // coupon is written.
        ConfirmRes confirmRes = gakkenService.confirmOrder(
                serviceAdmin.getGakkenServiceCode(),
                serviceAdmin.getGakkenPrivilegedAccessToken(),
                transaction.getPrice(),
                gidOrderNo,
                shopOrderNo
        );

        if (confirmRes == null || !confirmRes.getOrderStatus().equals("COMPLETED")) {
            updateTransactionFailure(transaction);
            throw new ApplicationException(ERR_PAYMENT_FAIL);
        }

        CaptureRes captureRes = gakkenService.captureOrder(
                serviceAdmin.getGakkenServiceCode(),
                serviceAdmin.getGakkenPrivilegedAccessToken(),
                gidOrderNo
        );

        if (captureRes == null || !captureRes.getCaptureStatus().equals("COMPLETED")) {
            updateTransactionFailure(transaction);
            throw new ApplicationException(ERR_PAYMENT_FAIL);
        }

        String periodicPaymentId = confirmOrderRequest.getPeriodicPaymentId().trim();

        // One date serves as both expiry and next renewal. The count passed is duration for
        // BY_DAYS, day of month for BY_DATE and 0 for any other term; a BY_DAYS plan with duration
        // 30 gets calculateExpiredDate(now, BY_DAYS, 30) for both fields.
        int chargeDate = (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS))
                ? subscriptionPlan.getDuration()
                : (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE))
                ? subscriptionPlan.getDayOfMonth()
                : 0;

        Date expiredAndRenewDate = subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                subscriptionPlan.getSubscriptionTerm(), chargeDate);

        int duration = (subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS))
                ? subscriptionPlan.getDuration()
                : 0;

        UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                .companyId(user.getCompanyId())
                .subscriptionName(subscriptionPlan.getName())
                .serviceAdminId(user.getServiceAdminId())
                .discountPrice((double) transaction.getPrice())
                .subscriptionPlanId(subscriptionPlan.getId())
                .userId(user.getId())
                .durationType(subscriptionPlan.getDurationType())
                .notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
                .price(paymentAmount.getCaptureAmount())
                .orderId(transaction.getShopOrderNo())
                .periodicPaymentId(periodicPaymentId)
                .cancelReason(null)
                .expiredDate(expiredAndRenewDate)
                .nextRenewalDate(expiredAndRenewDate)
                .subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
                .isCancel(false)
                .status(Status.ACTIVE.getValue())
                .duration(duration)
                .numberFreeTerm(0)
                .registerDate(new Date())
                .discount(paymentAmount.getPercentageOriginalDiscount())
                .tax(10)
                .originalSubscriptionPlanPrice(subscriptionPlan.getPrice())
                .build();

        UserAndCoupon newUserAndCoupon = null;

        if (manageCoupon != null) {

            newUserAndCoupon = new UserAndCoupon();

            newUserAndCoupon.setCompanyId(user.getCompanyId());
            newUserAndCoupon.setServiceAdminId(user.getServiceAdminId());
            newUserAndCoupon.setCouponId(manageCoupon.getId());
            newUserAndCoupon.setStatus(Status.ACTIVE.getValue());
            newUserAndCoupon.setUserId(user.getId());
            newUserAndCoupon.setCreatedDate(DateUtil.getUTCNow());
            newUserAndCoupon.setCouponName(manageCoupon.getName() + manageCoupon.getSuffix());
            newUserAndCoupon.setCouponType(manageCoupon.getCouponType());
            newUserAndCoupon.setCurrency(manageCoupon.getCurrency());
            newUserAndCoupon.setPercentage(manageCoupon.getPercentage());
        }

        if (manageCoupon != null) {
            manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() + 1);
            this.manageCouponService.save(manageCoupon);
        }

        userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);

        // SUCCESS with isRefund true, on a PAYMENT transaction with a positive price, is the
        // combination refund() requires.
        transaction.setMpiStatus(MpiStatus.SUCCESS);
        transaction.setRefund(true);
        transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
        transaction.setBillingDate(new Date());
        this.transactionService.save(transaction);

        if (newUserAndCoupon != null) {
            newUserAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());

            this.userAndCouponService.save(newUserAndCoupon);

            newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
            this.userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
        }

        if (user.getEmail() != null || user.getGakkenId() != null) {
            log.info("Send email not free");
            sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
        }
        return responseUtil.successResponse("ok");
    }

    /**
     * Refunds a captured Gakken payment and cancels the subscription it paid for. Admin roles pass
     * companyHelper's role check and may refund transactions of their company, while end and group
     * users may refund only their own. The gateway refund runs before any local write, so a
     * refused refund leaves stored data unchanged.
     */
    @PreAuthorize(
            "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
                    "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(),"
                    + "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
                    + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())"
    )
    @RequestMapping(path = "/refund", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> refund(@Valid @RequestBody RefundRequest refundRequest,
                                                  @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        // Role-specific access to the company is checked by companyHelper before the transaction
        // is loaded.
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Transaction transaction = this.transactionService.getById(refundRequest.getTransactionId());

        ValidatorUtil.notNull(transaction, ERR_TRANSACTION_NOT_FOUND);

        // A transaction from another company gets the same ERR_TRANSACTION_NOT_FOUND as an unknown
        // id.
        if (!company.getId().equals(transaction.getCompanyId())) {
            throw new ApplicationException(ERR_TRANSACTION_NOT_FOUND);
        }

        // Admin roles skip this block. End and group users must resolve to the user who owns the
        // transaction, otherwise the answer is again ERR_TRANSACTION_NOT_FOUND.
        if (SystemRole.END_USER == authUser.getSystemRole() || SystemRole.GROUP_USER == authUser.getSystemRole()) {
            User currentUser;
            if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
                currentUser = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
                        authUser.getCompanyId(), authUser.getServiceAdminId());
            } else {
                currentUser = userService.getByIdAndStatus(authUser.getId(), Status.ACTIVE.getValue());
            }

            if (currentUser == null || !currentUser.getId().equals(transaction.getUserId())) {
                throw new ApplicationException(ERR_TRANSACTION_NOT_FOUND);
            }
        }

        if(!transaction.getPaymentGateway().equals(PaymentGateway.GAKKEN_ID)){
            throw new ApplicationException(ERR_BAD_REQUEST);
        }

        // Only a SUCCESS PAYMENT with a positive price and isRefund true qualifies. Anything else,
        // including a transaction already marked REFUNDED, ends in ERR_BAD_REQUEST at the bottom.
        if ((transaction.getMpiStatus().equals(MpiStatus.SUCCESS))
                && transaction.getTypeTransaction().equals(TypeTransaction.PAYMENT)
                && transaction.getPrice() > 0 && transaction.isRefund()) {

            UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService.getByIdAndUserIdAndServiceAdmin(
                    transaction.getUserSubscriptionPlanId(), transaction.getUserId(), transaction.getServiceAdminId());

            ValidatorUtil.notNull(userAndSubscriptionPlan, ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND);

            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(transaction.getServiceAdminId(), transaction.getCompanyId());

            ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);

            // The subscription's user is looked up by plain id and must be ACTIVE, whichever role
            // made the request. This user is then passed to the cancellation email.
            User user = userService.getByIdAndStatus(userAndSubscriptionPlan.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

            RefundRes refundRes = gakkenService.refundOrder(
                    serviceAdmin.getGakkenServiceCode(),
                    serviceAdmin.getGakkenPrivilegedAccessToken(),
                    transaction.getGidOrderNo()
            );

            if (refundRes == null || !refundRes.getRefundStatus().equals("COMPLETED")) {
                throw new ApplicationException(ERR_REFUND_FAIL);
            }

            boolean isSendMail = false;

            // Cancellation fields are set, and the email flag raised, only if the subscription is
            // not already cancelled, so refunding an already cancelled subscription sends no
            // cancellation email.
            if (!userAndSubscriptionPlan.isCancel()) {
                userAndSubscriptionPlan.setCancel(true);
                userAndSubscriptionPlan.setUploadStatus(null);
                userAndSubscriptionPlan.setCancelDate(new Date());
                isSendMail = true;
            }

            // A separate REFUNDED-type transaction records the refund with the same price and
            // subscription link. Its isRefund is false and its type is not PAYMENT, so this
            // endpoint will not accept it.
            Transaction refundTransaction = Transaction.builder()
                    .isRefund(false)
                    .typeTransaction(TypeTransaction.REFUNDED)
                    .userId(transaction.getUserId())
                    .companyId(transaction.getCompanyId())
                    .serviceAdminId(transaction.getServiceAdminId())
                    .paymentGateway(transaction.getPaymentGateway())
                    .price(transaction.getPrice())
                    .createdBill(new Date())
                    .subscriptionPlanId(transaction.getSubscriptionPlanId())
                    .userSubscriptionPlanId(userAndSubscriptionPlan.getId())
                    .mpiStatus(MpiStatus.SUCCESS)
                    .billingDate(new Date())
                    .build();
            this.transactionService.save(refundTransaction);

            // The original payment is marked REFUNDED in memory and saved after the subscription
            // below.
            transaction.setMpiStatus(MpiStatus.REFUNDED);

            // When the refunded subscription is not ACTIVE, the code looks for another ACTIVE
            // subscription of the same user with the same periodicPaymentId. When the refunded
            // subscription is ACTIVE, that lookup is skipped.
            UserAndSubscriptionPlan activeUserAndSubscriptionPlan = null;
            if (userAndSubscriptionPlan.getStatus() != Status.ACTIVE.getValue()) {
                activeUserAndSubscriptionPlan = userAndSubscriptionPlanService.
                        getOneByUserIdAndPeriodicPaymentIdAndStatus(userAndSubscriptionPlan.getUserId(),
                                userAndSubscriptionPlan.getPeriodicPaymentId(), Constant.Status.ACTIVE.getValue());
            }

            List<UserAndSubscriptionPlan> uploadedUserAndSubscriptionPlans = this.userAndSubscriptionPlanService.
                    getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(userAndSubscriptionPlan.getUserId(),
                            userAndSubscriptionPlan.getPeriodicPaymentId());

            // cancelProcess becomes NOT_UPLOAD only when no active subscription was found, none is
            // set yet, and the periodic-payment list is empty. Otherwise the existing value is
            // kept.
            if (activeUserAndSubscriptionPlan == null &&
                    userAndSubscriptionPlan.getCancelProcess() == null &&
                    uploadedUserAndSubscriptionPlans.isEmpty()) {
                userAndSubscriptionPlan.setCancelProcess(CancelProcess.NOT_UPLOAD);
            }

            // Every accepted refund sets the subscription status to CANCEL, whatever its earlier
            // cancel flag was.
            userAndSubscriptionPlan.setStatus(Status.CANCEL.getValue());
            userAndSubscriptionPlanService.save(userAndSubscriptionPlan);
            this.transactionService.save(transaction);

            CustomSentEmail customSentEmail = this.customSentEmailService
                    .getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(),
                            user.getServiceAdminId(), SentEmailType.CANCEL_SUBSCRIPTION.getValue());

            // The cancellation email needs both a CANCEL_SUBSCRIPTION template and a subscription
            // that was not already cancelled. A missing template only skips the email; the refund
            // still succeeds.
            if (customSentEmail != null && isSendMail) {
                sendEmailCancelSubscription(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
            }
            return responseUtil.successResponse("ok");
        }
        throw new ApplicationException(ERR_BAD_REQUEST);
    }

    /**
     * Marks a transaction FAILURE and saves it at once. confirmOrder calls it before each
     * exception it throws after the transaction is found, so a failed confirm does not leave the
     * row PENDING or CHARGING.
     */
    void updateTransactionFailure(Transaction transaction) {
        transaction.setMpiStatus(MpiStatus.FAILURE);
        this.transactionService.save(transaction);
    }

    /**
     * Looks the user's company up again to pass its domain to the confirmation email. A missing or
     * inactive company ends with ERR_COMPANY_NOT_FOUND and no email.
     */
    @Async
    void sendEmail(User user, ServiceAdmin serviceAdmin, UserAndSubscriptionPlan userSubscriptionPlan,
                           Transaction transaction, CustomSentEmail customSentEmail) {

        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        this.emailSenderHelper.sendEmailConfirmOrder(user, serviceAdmin, userSubscriptionPlan, transaction, customSentEmail, company.getDomain());
    }

    /**
     * Counterpart for cancellation emails. The company lookup only requires an active company,
     * because unlike sendEmail its domain is not passed on.
     */
    @Async
    void sendEmailCancelSubscription(User user, ServiceAdmin serviceAdmin,
                                             UserAndSubscriptionPlan userAndSubscriptionPlan,
                                             Transaction transaction, CustomSentEmail customSentEmail) {

        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);

        this.emailSenderHelper.sendEmailCancelSubscription(user, serviceAdmin, userAndSubscriptionPlan, transaction, customSentEmail);
    }

}
