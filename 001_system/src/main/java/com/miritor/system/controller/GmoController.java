/*
 * Registers payment cards with an external card gateway and buys subscription plans for the
 * signed-in end user or group user. Both endpoints first resolve the User record from the session.
 * They then load the active PaymentSetting for that user's company and service admin: its client
 * credentials drive every member and card call, and its shop credentials drive the charge. The
 * charge endpoint checks the plan, the coupon and earlier registrations, and may swap in a new
 * card. It then works out the price from the best plan discount, the coupon and a 10 percent tax,
 * and either records a free or free-term registration directly or runs an entry call and then an
 * execution call at the gateway before recording it. Coupon usage counts and the user's card
 * fields change in memory and are persisted only on the success paths, and a confirmation email is
 * sent last when the user has an email or the alternate id.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CouponAndSubscriptionPlan;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.DiscountOrdinal;
import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionDiscount;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndCoupon;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gmo.EntryTranResponse;
import com.miritor.system.payment_gateway.gmo.ExecTranResponse;
import com.miritor.system.payment_gateway.gmo.GmoCardService;
import com.miritor.system.payment_gateway.gmo.SaveCardResponse;
import com.miritor.system.payment_gateway.gmo.SaveMemberResponse;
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

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints are mapped under the controller's base path, and each one carries a PreAuthorize check
 * that admits only the END_USER and GROUP_USER roles.
 */
@RestController
@RequestMapping(value = "/api/v1/gmo")
public class GmoController extends AbstractBaseController {

    /**
     * Gateway client used for creating members, storing and deleting cards, and the two-step
     * charge; every call takes its credentials from the PaymentSetting passed in, not from this
     * class.
     */
    @Autowired
    GmoCardService cardService;

    @Autowired
    UserService userService;

    @Autowired
    SubscriptionPlanService subscriptionPlanService;

    @Autowired
    TransactionService transactionService;

    @Autowired
    ManageCouponService manageCouponService;

    @Autowired
    CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;

    @Autowired
    UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private UserAndCouponService userAndCouponService;

    @Autowired
    private SubscriptionPlanHelper subscriptionPlanHelper;

    @Autowired
    private AppConfig appConfig;
    @Autowired
    private SubscriptionDiscountService subscriptionDiscountService;

    @Autowired
    private DiscountOrdinalService discountOrdinalService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    /**
     * Source of the gateway credentials for each company and service admin; both endpoints fail
     * with ERR_PAYMENT_SETTING_NOT_FOUND when no active setting exists.
     */
    @Autowired
    private PaymentSettingService paymentSettingService;

    @Autowired
    private EmailSenderHelper emailSenderHelper;

    @Autowired
    private CustomSentEmailService customSentEmailService;
    
    /**
     * Supplies the ids of plans the user has registered before; charge uses them to withhold the
     * free term from a repeat registration.
     */
    @Autowired
    private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;

    /**
     * Stores the card behind a gateway token as the user's current card, creating a gateway member
     * first when the user has none, and returns the updated user. The old card is removed at the
     * gateway only after the user row already points at the new one, so a failed delete leaves an
     * unused stored card rather than a user without a card.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(value = "/add-card", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addCard(@RequestParam(value = "token") String token,
                                                   @AuthSession AuthUser authUser) {
        User user;
        // Group users are looked up by group id together with company and service admin, other
        // users by id and ACTIVE status; if either lookup returns null, the request ends in
        // ERR_USER_NOT_FOUND.
        if (Constant.SystemRole.GROUP_USER == authUser.getSystemRole()) {
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        } else {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        }
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(user.getCompanyId(), user.getServiceAdminId());
        ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);

        SaveCardResponse saveCardResponse;
        // A new member is created when the account id or the card id is missing or the account id
        // is blank, so a user with an account id but no card id gets a fresh member id that
        // replaces the old one.
        if ((user.getAccountId() == null || user.getCardId() == null) || (user.getAccountId().trim().isEmpty())) {
            // The member id is a 12-character random string from StringUtil; it is stored on the
            // user only after the card has been saved against it.
            String memberID = StringUtil.generateRandomString(12, true);
            SaveMemberResponse saveMemberResponse = cardService.saveMember(paymentSetting.getClientId(), paymentSetting.getClientSecret(), memberID);
            if (saveMemberResponse == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot create memberID");
            }
            saveCardResponse = cardService.saveCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(), memberID, token);
            user.setAccountId(memberID);
        } else {
            saveCardResponse = cardService.saveCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(), user.getAccountId(), token);
        }
        // A null response from either saveCard call means the token was not accepted, and nothing
        // has been written to the user row at that point.
        if (saveCardResponse == null) {
            throw new ApplicationException(APIStatus.ERR_CARD_INVALID);
        }

        // The previous card sequence is kept before being overwritten, because the deletion after
        // the save needs it.
        String oldCardId = user.getCardId();
        user.setCardId(saveCardResponse.getCardSeq());
        user.setCardNumber(saveCardResponse.getCardNo());
        userService.saveAndUpdate(user);
        // Deletion is skipped when there was no previous card or the gateway returned the same
        // sequence, so the card just saved is never removed.
        if ((oldCardId != null) && (!oldCardId.equals(user.getCardId()))) {
            cardService.deleteCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(),
                    user.getAccountId(), oldCardId);
        }
        return responseUtil.successResponse(user);
    }

    /**
     * Buys a subscription plan for the current user, with an optional coupon code and an optional
     * new card token; the plan id may be a plan id or a reference code. All validation runs before
     * any gateway call. The request ends either in a free or free-term registration recorded
     * locally or in a gateway charge.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(value = "/charge", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> charge(@RequestParam(value = "subscription_plan_id") String subscriptionPlanId,
                                                  @RequestParam(value = "coupon_code", required = false) String couponCode,
                                                  @RequestParam(value = "token", required = false) String token,
                                                  @AuthSession AuthUser authUser) {

        User user;
        if (Constant.SystemRole.GROUP_USER == authUser.getSystemRole()) {
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        } else {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
        }

        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // A charge needs either a stored member and card or a non-blank token; when a token is
        // given, the card is registered further down before any charge is made.
        if ((user.getAccountId() == null || user.getCardId() == null) && !(token != null && !token.trim().isEmpty())) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "You have not added card");
        }
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // The service admin and payment setting are resolved from the session ids, and the setting
        // must name this controller's gateway or the request is rejected.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);
        if (!paymentSetting.getPaymentGateway().equals(PaymentGateway.GMO)) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Wrong payment gateway");
        }
        // Public plans are reached by their id. When no plan has that id, the value is tried as a
        // reference code, and a plan found that way must be non-public, so hidden plans can be
        // bought only through their code.
        SubscriptionPlan subscriptionPlan = subscriptionPlanService
                .getByIdAndCompanyIdAndServiceAdminId(subscriptionPlanId, user.getCompanyId(), user.getServiceAdminId());
        if (subscriptionPlan == null) {
            subscriptionPlan = subscriptionPlanService.getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(subscriptionPlanId,
                    authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.notNull(subscriptionPlan, APIStatus.ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
            if (subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            if (!subscriptionPlan.isShowPublic()) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        }
        // The confirmation email template is loaded up front so that a missing template stops the
        // request before any card or payment work; this happens only for users who will receive
        // the email.
        CustomSentEmail customSentEmail = null;
        if (user.getEmail() != null || user.getGakkenId() != null) {
            customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(
                    authUser.getCompanyId(), authUser.getServiceAdminId(),
                    Constant.SentEmailType.CONFIRM_ORDER.getValue());
            ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
        }
        UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService.
                getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
        // Any existing registration of this plan for the user aborts with
        // SUBSCRIPTION_PLAN_BEEN_REGISTERED. A cancelled one, looked up next, is allowed, but it
        // later removes both the discounts and the free term.
        ValidatorUtil.mustNull(userAndSubscriptionPlan, APIStatus.SUBSCRIPTION_PLAN_BEEN_REGISTERED);
        UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService.
                getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
        ManageCoupon manageCoupon = null;
        // A blank coupon code is treated as no coupon, and a non-blank code is trimmed before
        // lookup.
        if (couponCode != null && !couponCode.trim().isEmpty()) {
            manageCoupon = manageCouponService.getByCouponCode(authUser.getCompanyId(), authUser.getServiceAdminId(), couponCode.trim());

            ValidatorUtil.notNull(manageCoupon, APIStatus.ERR_COUPON_INVALID);

            // Limited coupons are rejected once they have been used at least as many times as
            // allowed, for example 5 uses of 5; unlimited coupons skip the count.
            if (!manageCoupon.isUnlimited() && manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
                throw new ApplicationException(APIStatus.ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER);
            }
            // Expiry is compared against the current time as converted by DateUtil.convertToUTC.
            if (DateUtil.convertToUTC(new Date()).after(manageCoupon.getExpiredDate())) {
                throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
            }
            List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans =
                    couponAndSubscriptionPlanService.getAllByManageCouponIdAndSubscriptionPlanId(manageCoupon.getId(), subscriptionPlan.getId());
            // The coupon must be linked to this exact plan through at least one coupon-plan row.
            if (couponAndSubscriptionPlans.isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_COUPON_INVALID);
            }
        }

        String oldCardId = null;
        String oldCardNumber = null;
        // With a token, the new card is saved at the gateway now and set on the in-memory user.
        // The user row itself is saved only on the success paths below, and the previous card id
        // is kept for deletion later.
        if (token != null && !token.trim().isEmpty()) {
            SaveCardResponse saveCardResponse = null;
            oldCardId = user.getCardId();
            oldCardNumber = user.getCardNumber();
            if ((user.getAccountId() == null || user.getCardId() == null) || (user.getAccountId().trim().isEmpty())) {
                String memberID = StringUtil.generateRandomString(12, true);
                SaveMemberResponse saveMemberResponse = cardService.saveMember(paymentSetting.getClientId(), paymentSetting.getClientSecret(), memberID);
                if (saveMemberResponse == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot create memberID");
                }
                saveCardResponse = cardService.saveCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(), memberID, token);
                user.setAccountId(memberID);
            } else {
                saveCardResponse = cardService.saveCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(), user.getAccountId(), token);
            }
            if (saveCardResponse == null) {
                throw new ApplicationException(APIStatus.ERR_CARD_INVALID);
            }
            user.setCardId(saveCardResponse.getCardSeq());
            user.setCardNumber(saveCardResponse.getCardNo());
        }

        // The usage count is raised in memory only. manageCouponService.save persists it on the
        // success paths, so a rejected or failed charge does not use up a coupon use.
        if (manageCoupon != null) {
            manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() + 1);
        }

        double price = subscriptionPlan.getPrice();
        double netAmount = price;
        // 0 percent
        int discountPercent = 0;
        // discounts only apply when the user has not cancelled this plan before
        if (cancelUserAndSubscriptionPlan == null) {
            // All of the user's plan registrations feed both discount sources: the list of owned
            // plan ids and their count.
            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());

            // get discount based on which one the user used and lists of subscription-plans
            SubscriptionDiscount subscriptionDiscount = null;
            if (!userAndSubscriptionPlans.isEmpty()) {
                List<String> subscriptionOwnIds = userAndSubscriptionPlans.stream().
                        map(UserAndSubscriptionPlan::getSubscriptionPlanId).collect(Collectors.toList());

                // The plan-combination discount is looked up from the ids of the plans the user
                // already has and the requested plan value.
                subscriptionDiscount = subscriptionDiscountService.getSubscriptionDiscount(subscriptionOwnIds, subscriptionPlanId);
            }

            if (subscriptionDiscount != null) {
                if (discountPercent < subscriptionDiscount.getDiscount()) {
                    discountPercent = subscriptionDiscount.getDiscount();
                }
            }

            // get discount ordinal
            DiscountOrdinal discountOrdinal = discountOrdinalService.getDiscountOrdinal(userAndSubscriptionPlans.size() + 1, authUser.getCompanyId(), authUser.getServiceAdminId());
            // The ordinal discount is keyed on the position of this purchase, which is the count
            // of existing registrations plus one, so a user holding 2 plans gets the
            // third-purchase discount. The two percentages are never added; the larger one is
            // kept.
            if (discountOrdinal != null) {
                if (discountPercent < discountOrdinal.getDiscount()) {
                    discountPercent = discountOrdinal.getDiscount();
                }
            }

            // Worked example: a price of 1000 with a 10 percent combination discount and a 20
            // percent ordinal discount uses 20, giving round(1000 * 0.8) = 800, which becomes both
            // the net amount and the running price.
            double priceNoTax = Math.round(subscriptionPlan.getPrice() * (1 - (discountPercent / 100.0)));
            netAmount = priceNoTax;
            price = priceNoTax;
        }

        // Check coupon
        double discountCoupon = 0;
        // The coupon applies after the plan discount and before tax. Percentage coupons take a
        // rounded-up share, so 15 percent of 800 is ceil(120.0) = 120, leaving 680. Fixed coupons
        // are capped at the price, so 1000 off 800 takes 800 and leaves 0.
        if (manageCoupon != null && price > 0) {
            double discount = Math.ceil(manageCoupon.getCouponType() == Constant.CouponType.PERCENTAGE.getValue() ? (price * (manageCoupon.getPercentage() / 100.0))
                    : (manageCoupon.getCurrency() > price) ? price : manageCoupon.getCurrency());
            discountCoupon = discount;
            price -= discount;
        }

        // Tax is 10 percent of the post-coupon price, rounded, and then added to it: 680 gives a
        // tax of 68 and a final price of 748, while a price of 0 stays 0.
        double tax = Math.round(price * 0.1);
        price += Math.round(price * 0.1);

        // A previously cancelled registration of this plan removes the free term, just as it
        // removes the discounts.
        int numberFreeTerm = (cancelUserAndSubscriptionPlan == null) ? subscriptionPlan.getNumberFreeTerm() : 0;

        if (numberFreeTerm > 0) {
            // no free term for a plan the user has registered before
            Set<String> registeredSubscriptionPlanIds = userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);
            // The helper's set is checked as well, so any earlier registration of the plan that it
            // reports also removes the free term.
            if (registeredSubscriptionPlanIds != null && !registeredSubscriptionPlanIds.isEmpty() && registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                numberFreeTerm = 0;
            }
        }
        // Free and free-term purchases are recorded without a gateway charge; with a free term,
        // the transaction still records the price that will be due.
        if (price <= 0 || numberFreeTerm > 0) {// for free, price = 0 or Free Term
            // create orderId
            String orderID = String.valueOf(DateUtil.convertToUTC(new Date()).getTime());
            // Only day-based plans keep a duration on the registration; every other term stores 0.
            int duration = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? subscriptionPlan.getDuration() : 0;
            UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                    .subscriptionName(subscriptionPlan.getName())
                    .discountPrice(price)
                    .companyId(user.getCompanyId())
                    .serviceAdminId(user.getServiceAdminId())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .userId(user.getId())
                    .durationType(subscriptionPlan.getDurationType())
                    .notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
                    .price(price)
                    .orderId(orderID)
                    .cancelReason(null)
                    .subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
                    .duration(duration)
                    .numberFreeTerm(numberFreeTerm)
                    .isCancel(false)
                    .status(Constant.Status.ACTIVE.getValue())
                    .registerDate(new Date())
                    .discount(discountPercent)
                    .tax(10) // save original tax
                    .originalSubscriptionPlanPrice(subscriptionPlan.getPrice())
                    .build();

            // The coupon link copies the coupon's name plus suffix, its type, currency and
            // percentage, so the link holds the values the coupon had at purchase time.
            UserAndCoupon userAndCoupon = null;
            if (manageCoupon != null) {
                userAndCoupon = new UserAndCoupon();
                userAndCoupon.setCompanyId(user.getCompanyId());
                userAndCoupon.setServiceAdminId(user.getServiceAdminId());
                userAndCoupon.setCouponId(manageCoupon.getId());
                userAndCoupon.setUserId(user.getId());
                userAndCoupon.setStatus(Constant.Status.ACTIVE.getValue());
                userAndCoupon.setCouponName(manageCoupon.getName() + manageCoupon.getSuffix());
                userAndCoupon.setCouponType(manageCoupon.getCouponType());
                userAndCoupon.setCurrency(manageCoupon.getCurrency());
                userAndCoupon.setPercentage(manageCoupon.getPercentage());
            }

            // calculate expire date
            if (numberFreeTerm > 0) {
                //numberFreeTerm
                int nextRenewDate = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? numberFreeTerm :
                        subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? subscriptionPlan.getDayOfMonth().intValue() :
                                0;
                // With a free term, the first renewal comes after the free term for day-based
                // plans, on the plan's day of month for date-based plans, and with an offset of 0
                // for any other term. Expiry is offset by the free term plus the duration, so 7
                // free days and a 30-day duration give 37.
                newUserAndSubscriptionPlan.setNextRenewalDate(subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                        subscriptionPlan.getSubscriptionTerm(), nextRenewDate));

                //expireDate
                int expiredDate = numberFreeTerm + subscriptionPlan.getDuration();
                newUserAndSubscriptionPlan.setExpiredDate(subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                        subscriptionPlan.getSubscriptionTerm(), expiredDate));

            } else {
                //expireDate
                int expiredDate = numberFreeTerm + subscriptionPlan.getDuration();
                newUserAndSubscriptionPlan.setExpiredDate(subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                        subscriptionPlan.getSubscriptionTerm(), expiredDate));

                // Without a free term, the first renewal falls on the expiry date itself.
                newUserAndSubscriptionPlan.setNextRenewalDate(newUserAndSubscriptionPlan.getExpiredDate());
            }

            // create Transaction, pending while a price is still due after the free term
            Transaction transaction = Transaction.builder()
                    .companyId(authUser.getCompanyId())
                    .serviceAdminId(authUser.getServiceAdminId())
                    .userId(user.getId())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .createdBill(new Date())
                    .paymentGateway(PaymentGateway.GMO)
                    .typeTransaction(TypeTransaction.PAYMENT)
                    .tax(tax)
                    .discount(discountCoupon)
                    .netPrice(netAmount)
                    .subscriptionPlanPrice(subscriptionPlan.getPrice())
                    .isRefund(false)
                    .build();
            // A zero price is recorded as an already successful payment. A free term with a price
            // still due is kept PENDING for that amount, truncated to an int.
            if (price <= 0) {
                transaction.setPrice(0);
                transaction.setMpiStatus(MpiStatus.SUCCESS);
            } else {
                transaction.setPrice((int) price);
                transaction.setMpiStatus(MpiStatus.PENDING);
            }

            // The long literals keep the product from overflowing an int: 30 days is 2,592,000,000
            // ms, which is above Integer.MAX_VALUE. The shifted date is used only when there is a
            // free term.
            Date billingDate = new Date(new Date().getTime() + (numberFreeTerm * 24L * 60L * 60L * 1000L));
            if (numberFreeTerm > 0) {
                transaction.setBillingDate(billingDate);
            } else {
                transaction.setBillingDate(new Date());
            }

            // save to database
            userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            // The registration is saved first so that its generated id can be set on the
            // transaction and on the coupon link.
            transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
            transactionService.save(transaction);
            if (userAndCoupon != null) {
                userAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                userAndCouponService.save(userAndCoupon);
                // When a coupon is used, the registration is saved a second time with its own id
                // set as the first-registration id.
                newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            }
            if (manageCoupon != null) {
                manageCouponService.save(manageCoupon);
            }
            // The replaced card is removed at the gateway only when a token was given and the
            // saved card sequence differs, as in addCard.
            if ((token != null) && (oldCardId != null) && (!oldCardId.equals(user.getCardId()))) {
                cardService.deleteCard(paymentSetting.getClientId(), paymentSetting.getClientSecret(),
                        user.getAccountId(), oldCardId);
            }
            // The user row is persisted only when a token changed its member or card fields.
            if (token != null && !token.trim().isEmpty()) {
                userService.saveAndUpdate(user);
            }
            if (user.getEmail() != null || user.getGakkenId() != null) {
                sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
            }
            return responseUtil.successResponse(null);
        } else {
            // reject while an earlier payment for this plan is still pending
            Transaction transaction = transactionService.getByCompanyIdAndUserIdAndSubscriptionPlanIdAndMpiStatus(authUser.getCompanyId(),
                    user.getId(), subscriptionPlanId, MpiStatus.PENDING);
            // An existing PENDING transaction for this company, user and plan value blocks a
            // second charge with ERR_PAYMENT_VERIFYING.
            if (transaction != null) {
                throw new ApplicationException(APIStatus.ERR_PAYMENT_VERIFYING);
            }

            // create Transaction with Pending status
            transaction = Transaction.builder()
                    .price((int) price)
                    .companyId(authUser.getCompanyId())
                    .serviceAdminId(authUser.getServiceAdminId())
                    .userId(user.getId())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .mpiStatus(MpiStatus.PENDING)
                    .createdBill(new Date())
                    .paymentGateway(PaymentGateway.GMO)
                    .typeTransaction(TypeTransaction.PAYMENT)
                    .tax(tax)
                    .discount(discountCoupon)
                    .netPrice(netAmount)
                    .subscriptionPlanPrice(subscriptionPlan.getPrice())
                    .isRefund(false)
                    .billingDate(new Date())
                    .build();
            // The transaction is stored as PENDING before the gateway is called, so the attempt is
            // on record even if the request fails. Each null gateway response below switches it to
            // FAILURE and aborts.
            transactionService.save(transaction);

            // create orderId
            String orderID = String.valueOf(DateUtil.convertToUTC(new Date()).getTime());

            // charge the saved card
            EntryTranResponse entryTranResponse = cardService.entryTran(paymentSetting.getGmoShopId(),
                    paymentSetting.getGmoShopPass(), orderID, (int) price);
            // entryTran uses the shop id and password with the order id and the int price. Its
            // response is passed into execTran, which charges the user's member and card, so the
            // two calls must run in this order.
            if (entryTranResponse == null) {
                transaction.setMpiStatus(MpiStatus.FAILURE);
                transactionService.save(transaction);
                throw new ApplicationException(APIStatus.ERR_PAYMENT_FAIL);
            }
            ExecTranResponse execTranResponse = cardService.execTran(entryTranResponse, orderID,
                    paymentSetting.getClientId(), paymentSetting.getClientSecret(), user.getAccountId(),
                    user.getCardId());
            if (execTranResponse == null) {
                transaction.setMpiStatus(MpiStatus.FAILURE);
                transactionService.save(transaction);
                throw new ApplicationException(APIStatus.ERR_PAYMENT_FAIL);
            }

            UserAndCoupon userAndCoupon = null;
            // calculate expire date
            int chargeDate = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? subscriptionPlan.getDuration() :
                    subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) ? subscriptionPlan.getDayOfMonth().intValue() :
                            0;
            // Expiry after a paid purchase is found this way: day-based plans add the plan
            // duration, date-based plans use the plan's day of month, and other terms pass 0. The
            // next renewal is set to the same date.
            Date expiredDate = subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()),
                    subscriptionPlan.getSubscriptionTerm(), chargeDate);
            int duration = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) ? subscriptionPlan.getDuration() : 0;
            UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
                    .subscriptionName(subscriptionPlan.getName())
                    .companyId(user.getCompanyId())
                    .serviceAdminId(user.getServiceAdminId())
                    .subscriptionPlanId(subscriptionPlan.getId())
                    .userId(user.getId())
                    .durationType(subscriptionPlan.getDurationType())
                    .notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
                    .price(price)
                    .expiredDate(expiredDate)
                    .nextRenewalDate(expiredDate)
                    .cancelReason(null)
                    .subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
                    .duration(duration)
                    .numberFreeTerm(0)
                    .orderId(orderID)
                    .isCancel(false)
                    .status(Constant.Status.ACTIVE.getValue())
                    .registerDate(new Date())
                    .discount(discountPercent)
                    .tax(10) // save original tax
                    .originalSubscriptionPlanPrice(subscriptionPlan.getPrice())
                    .build();

            if (manageCoupon != null) {
                userAndCoupon = new UserAndCoupon();
                userAndCoupon.setCompanyId(user.getCompanyId());
                userAndCoupon.setServiceAdminId(user.getServiceAdminId());
                userAndCoupon.setCouponId(manageCoupon.getId());
                userAndCoupon.setUserId(user.getId());
                userAndCoupon.setStatus(Constant.Status.ACTIVE.getValue());
                userAndCoupon.setCouponName(manageCoupon.getName() + manageCoupon.getSuffix());
                userAndCoupon.setCouponType(manageCoupon.getCouponType());
                userAndCoupon.setCurrency(manageCoupon.getCurrency());
                userAndCoupon.setPercentage(manageCoupon.getPercentage());
            }

            //save to database
            userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            // The transaction is marked SUCCESS only after the registration exists and its id has
            // been linked.
            transaction.setMpiStatus(MpiStatus.SUCCESS);
            transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
            transactionService.save(transaction);
            if (userAndCoupon != null) {
                userAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                userAndCouponService.save(userAndCoupon);
                newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
                userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
            }
            // The user's new member and card fields reach the database only here, after the charge
            // has succeeded.
            if (token != null && !token.trim().isEmpty()) {
                userService.saveAndUpdate(user);
            }
            if (manageCoupon != null) {
                manageCouponService.save(manageCoupon);
            }
            if (user.getEmail() != null || user.getGakkenId() != null) {
                sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
            }
            // The gateway's execution response is returned to the caller as the response body.
            return responseUtil.successResponse(execTranResponse);
        }
    }

    /**
     * Reloads the active company to get its domain for the confirmation email; a missing company
     * throws ERR_COMPANY_NOT_FOUND after the purchase has already been saved.
     */
    @Async
    void sendEmail(User user, ServiceAdmin serviceAdmin,
                   UserAndSubscriptionPlan userSubscriptionPlan,
                   Transaction transaction, CustomSentEmail customSentEmail) {
        Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        emailSenderHelper.sendEmailConfirmOrder(user, serviceAdmin, userSubscriptionPlan, transaction, customSentEmail,
                company.getDomain());
    }
}
