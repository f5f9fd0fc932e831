/*
 * Lets end users and group users store a payment card and buy a subscription plan through the
 * PaymentGateway.DRARITO gateway. addCard verifies a card token with DraritoCardService and saves
 * the returned account id, card id and card number on the user. createOrderReceive checks the
 * company, service admin, payment setting, plan and coupon. It then either registers the plan at
 * once, or starts a 3D authorization and saves a PENDING transaction keyed by the gateway's order
 * number. confirmOrder runs after that authorization: it claims the PENDING transaction, captures
 * the amount, and creates the user's plan, coupon link and card update. Both order paths end in
 * sendEmail when the user has an email or a gakkenId.
 */
package com.miritor.system.controller;

import static com.miritor.system.controller.response.APIStatus.*;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.SentEmailType;
import com.miritor.system.common.util.Constant.SystemRole;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.PaymentAmount;
import com.miritor.system.controller.model.request.DraritoConfirmRequest;
import com.miritor.system.controller.model.request.DraritoOrderRequest;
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
import com.miritor.system.helper.GakkenPaymentHelper;
import com.miritor.system.helper.SubscriptionPlanHelper;
import com.miritor.system.helper.UserAndSubscriptionPlanHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.drarito.DraritoCardService;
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

import javax.validation.Valid;

import jp.drarito.tercerog.mdk.dto.CardCaptureResponseDto;
import jp.drarito.tercerog.mdk.dto.CardInfoAddResponseDto;
import jp.drarito.tercerog.mdk.dto.MpiAuthorizeResponseDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for storing a card and for ordering a subscription plan through Drarito,
 * including the 3D authorization round trip.
 */
@RestController
@RequestMapping(path = "/api/v1/drarito")
public class DraritoController extends AbstractBaseController {

    private static final Logger log = LoggerFactory.getLogger(DraritoController.class);

	/**
	 * Gateway client used here for token verification, card deletion, 3D authorization (charge3D)
	 * and capture, each scoped by the ServiceAdmin passed in.
	 */
	@Autowired
	DraritoCardService cardService;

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
	private PaymentSettingService paymentSettingService;
	
	@Autowired
	private ServiceAdminService serviceAdminService;
	
	@Autowired
	private GakkenPaymentHelper gakkenPaymentHelper;
	
	@Autowired
	private EmailSenderHelper emailSenderHelper;
	
	/**
	 * Used only to decide free-term eligibility: a plan already in the returned id set gets no
	 * free days.
	 */
	@Autowired
	private UserAndSubscriptionPlanHelper userAndSubscriptionPlanHelper;
	
	@Autowired
	private CustomSentEmailService customSentEmailService;
	
	/**
	 * Stores a card for the caller. Group users are resolved by their user-group id together with
	 * company and service admin, and other users by id with ACTIVE status. The active company and
	 * the service admin are checked before the token goes to the gateway, so an invalid session
	 * fails without a gateway call. The response body is the saved user.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
	@RequestMapping(path = "/add-card", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addCard(@RequestParam("token") String token,@AuthSession AuthUser authUser) {
		
		User user;
		if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
			user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
					authUser.getCompanyId(), authUser.getServiceAdminId());
		} else {
			user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
		}
		ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);	
		
		ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
		ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);			

		CardInfoAddResponseDto cardInfoAddResponseDto = null;
		// The token is trimmed before verification, and a null verify result is reported as
		// ERR_BAD_REQUEST with the message "Token error".
		token = token.trim();
		cardInfoAddResponseDto = cardService.verify(token, serviceAdmin);            

		if(cardInfoAddResponseDto == null) {
			throw new ApplicationException(ERR_BAD_REQUEST, "Token error");
		}
		
		// Runs only after the new token has verified, so a failed verification leaves the old card
		// in place. The old card is removed on the gateway using the user's stored account id
		// before the references are overwritten.
		if(user.getCardId() != null) {
			
			//Delete old card
			cardService.deleteCard(user.getAccountId(), user.getCardId(), serviceAdmin);
			
		}

		// Only the first element of the returned cardInfo array is read; the account id is
		// replaced with the one the gateway returned for this token.
		user.setAccountId(cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getAccountId());
		String cardId = cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getCardInfo()[0].getCardId();
		String cardNumber = cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getCardInfo()[0].getCardNumber();		
		user.setCardId(cardId);
		user.setCardNumber(cardNumber);
		userService.saveAndUpdate(user);

		return this.responseUtil.successResponse(user);
    }
	
	/**
	 * Starts a plan purchase. A usable card is required, either one already on the user (account
	 * id and card id both set) or a fresh token in the request; with neither, ERR_MUST_ADD_CARD is
	 * thrown. When nothing is due now or free days apply, the plan is registered directly.
	 * Otherwise a 3D authorization is started and its start URL is returned for the client to
	 * follow.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
	@RequestMapping(method = RequestMethod.POST, path = "/order-receive")
	public ResponseEntity<RestAPIResponse> createOrderReceive(@Valid @RequestBody DraritoOrderRequest draritoOrderRequest,@AuthSession AuthUser authUser){

	    // The cardholder email is validated first, so a malformed address fails before any lookup.
	    ValidatorUtil.validateEmail(draritoOrderRequest.getCardHolderEmail().trim());
		
		User user = null;
		if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
			user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
					authUser.getCompanyId(), authUser.getServiceAdminId());
		} else {
			user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
		}
		ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);
		
		String subscriptionPlanId = draritoOrderRequest.getSubscriptionPlanId().trim();
		// A blank or whitespace-only coupon code becomes null, so every later coupon check treats
		// it as no coupon.
		String couponCode = (draritoOrderRequest.getCouponCode() != null && !draritoOrderRequest.getCouponCode().trim().isEmpty()) ? draritoOrderRequest.getCouponCode().trim() : null;
		
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);	
		
		ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
		ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);
		
		// Ordering is refused unless the service admin shows subscription status and its active
		// payment setting uses Drarito.
		if (!serviceAdmin.isShowSubscriptionStatus()) {
			throw new ApplicationException(ERR_FORBIDDEN);
		}
		
		PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(authUser.getCompanyId(), serviceAdmin.getId());
		ValidatorUtil.notNull(paymentSetting, ERR_PAYMENT_SETTING_NOT_FOUND);
		if(!paymentSetting.getPaymentGateway().equals(PaymentGateway.DRARITO)) {
			throw new ApplicationException(ERR_FORBIDDEN);
		}
		
		// A plan found by id must be public. Failing that, the value is tried as a reference code,
		// and a plan found that way must not be public. Non-public plans can therefore be ordered
		// only by reference code, and public ones only by id.
		SubscriptionPlan subscriptionPlan = subscriptionPlanService.getByIdAndCompanyIdAndServiceAdminId(subscriptionPlanId, user.getCompanyId(), user.getServiceAdminId());
		if(subscriptionPlan == null) {
		    subscriptionPlan = subscriptionPlanService.getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(subscriptionPlanId, authUser.getCompanyId(), authUser.getServiceAdminId());
		    ValidatorUtil.notNull(subscriptionPlan, ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
		    if(subscriptionPlan.isShowPublic()) {
		        throw new ApplicationException(ERR_FORBIDDEN);
            }
        }else if(!subscriptionPlan.isShowPublic()) {
            throw new ApplicationException(ERR_FORBIDDEN);
        }
		
		UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService
				.getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
		// Any existing link between this user and plan blocks a second registration with
		// SUBSCRIPTION_PLAN_BEEN_REGISTERED.
		ValidatorUtil.mustNull(userAndSubscriptionPlan, SUBSCRIPTION_PLAN_BEEN_REGISTERED);
		
		// A cancelled earlier registration both removes the free term below and is passed to
		// calculatePrice for pricing.
		UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService.getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
		
		// Example: a plan with numberFreeTerm 14 gives 14 free days to a user with no cancelled
		// record. The same user gets 0 after cancelling once, or when the helper's registered set
		// already contains the plan.
		int numberFreeTerm = 0;
		if(cancelUserAndSubscriptionPlan == null) {
		    numberFreeTerm = subscriptionPlan.getNumberFreeTerm();
		}
		
		if(numberFreeTerm > 0) {
            Set<String> registeredSubscriptionPlanIds = userAndSubscriptionPlanHelper.getRegisteredSubscriptionPlanIds(serviceAdmin, user);
            if(registeredSubscriptionPlanIds != null && !registeredSubscriptionPlanIds.isEmpty() && registeredSubscriptionPlanIds.contains(subscriptionPlan.getId())) {
                numberFreeTerm = 0;
            }
        }

        // Computed once and used by both branches: the capture amount decides the direct path, and
        // the tax, coupon discount and net amount are copied into the transaction.
        PaymentAmount paymentAmount = gakkenPaymentHelper.calculatePrice(couponCode, user, subscriptionPlan, cancelUserAndSubscriptionPlan);
		
		if((user.getAccountId() != null && user.getCardId() != null)|| ((draritoOrderRequest.getToken() != null && !draritoOrderRequest.getToken().trim().isEmpty()))) {
		    
		    String token = null;
		    String newCardId = null;
	        String newCardNumber = null;
	        String newAccountId = null;
			
			// A new token is verified even when a stored card exists. Its account, card id and
			// number are kept in locals and reach the user only on the direct path, or through the
			// pending transaction on the 3D path.
			if(draritoOrderRequest.getToken() != null && !draritoOrderRequest.getToken().trim().isEmpty()) {
				CardInfoAddResponseDto cardInfoAddResponseDto = null;
				token = draritoOrderRequest.getToken().trim();
				cardInfoAddResponseDto = cardService.verify(token, serviceAdmin);				    
                
				if(cardInfoAddResponseDto == null) {
					throw new ApplicationException(ERR_BAD_REQUEST, "Token error");
				}
				
				newAccountId = cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getAccountId();
				newCardId = cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getCardInfo()[0].getCardId();
				newCardNumber = cardInfoAddResponseDto.getPayNowIdResponse().getAccount().getCardInfo()[0].getCardNumber();
			}
			
			// Nothing to charge now: register the plan directly without 3D authorization
			if(paymentAmount.getCaptureAmount() <= 0 || numberFreeTerm > 0) {
				// The CONFIRM_ORDER email template is required only when a confirmation email will
				// be sent, meaning the user has an email or a gakkenId. A missing template then
				// aborts the order before anything is saved.
				CustomSentEmail customSentEmail = null;
				if(user.getEmail() != null || user.getGakkenId() != null) {
					customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), 
							authUser.getServiceAdminId(), SentEmailType.CONFIRM_ORDER.getValue());
					ValidatorUtil.notNull(customSentEmail, ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
			    }
				
				// May be positive here when free days apply; that amount is recorded on the
				// transaction and billed later, not charged now.
				double price = paymentAmount.getCaptureAmount();

				ManageCoupon manageCoupon = null;
				// Coupon checks: not found or expired gives ERR_COUPON_INVALID. A limited coupon
				// with numberOfUsed 5 and numberOfUsages 5 gives
				// ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER. A coupon not linked to this plan is
				// also invalid.
				if ((couponCode != null && !couponCode.trim().isEmpty())) {
					manageCoupon = manageCouponService.getByCouponCode(authUser.getCompanyId(),
							authUser.getServiceAdminId(), couponCode.trim());
					ValidatorUtil.notNull(manageCoupon, ERR_COUPON_INVALID);
					if (!manageCoupon.isUnlimited()
							&& manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
						throw new ApplicationException(ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER);
					}
					if (DateUtil.convertToUTC(new Date()).after(manageCoupon.getExpiredDate())) {
						throw new ApplicationException(ERR_COUPON_INVALID);
					}

					List<CouponAndSubscriptionPlan> couponAndSubscriptionPlans = couponAndSubscriptionPlanService
							.getAllByManageCouponIdAndSubscriptionPlanId(manageCoupon.getId(),
									subscriptionPlan.getId());
					if (couponAndSubscriptionPlans.isEmpty()) {
						throw new ApplicationException(ERR_COUPON_INVALID);
					}

				}

				// The usage count is raised in memory only. It is persisted after the plan,
				// transaction and coupon link are saved, so a failure before those saves consumes
				// no use.
				if (manageCoupon != null) {
					manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() + 1);
				}

				// On this path the order id is the current UTC epoch time in milliseconds, as a
				// decimal string, not a gateway order number.
				String orderID = String.valueOf(DateUtil.convertToUTC(new Date()).getTime());
				// Duration is stored only for BY_DAYS plans; other terms store 0.
				int duration = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS)
						? subscriptionPlan.getDuration()
						: 0;

				// Both discountPrice and price take the capture amount, and numberFreeTerm records
				// the free days granted.
				UserAndSubscriptionPlan newUserAndSubscriptionPlan = UserAndSubscriptionPlan.builder()
						.subscriptionName(subscriptionPlan.getName()).discountPrice(price)
						.companyId(user.getCompanyId()).serviceAdminId(user.getServiceAdminId())
						.subscriptionPlanId(subscriptionPlan.getId()).userId(user.getId())
						.durationType(subscriptionPlan.getDurationType())
						.notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal()).price(price).orderId(orderID)
						.cancelReason(null).subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
						.duration(duration).numberFreeTerm(numberFreeTerm).isCancel(false)
						.status(Constant.Status.ACTIVE.getValue()).registerDate(new Date())
						.discount(paymentAmount.getPercentageOriginalDiscount()).tax(10)
						.originalSubscriptionPlanPrice(subscriptionPlan.getPrice()).build();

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

				// The first renewal falls after the free days for BY_DAYS, on the plan's
				// dayOfMonth for BY_DATE, and otherwise uses 0. Expiry adds the free days to the
				// duration, e.g. 14 free days plus a 30-day duration passes 44 to
				// calculateExpiredDate.
				if (numberFreeTerm > 0) {
					int nextRenewDate = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) 
							? numberFreeTerm
							: subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) 
							? subscriptionPlan.getDayOfMonth() : 0;
					newUserAndSubscriptionPlan.setNextRenewalDate(subscriptionPlanHelper
												  .calculateExpiredDate(DateUtil.convertToUTC(new Date()), subscriptionPlan.getSubscriptionTerm(), nextRenewDate));
					
					int expiredDate = numberFreeTerm + subscriptionPlan.getDuration();
					newUserAndSubscriptionPlan.setExpiredDate(subscriptionPlanHelper
												  .calculateExpiredDate(DateUtil.convertToUTC(new Date()), subscriptionPlan.getSubscriptionTerm(), expiredDate));
				}else {
					// With no free days, numberFreeTerm is 0, so expiry uses the plan duration
					// alone and the next renewal is the same date.
					int expiredDate = numberFreeTerm + subscriptionPlan.getDuration();
					newUserAndSubscriptionPlan.setExpiredDate(subscriptionPlanHelper
												  .calculateExpiredDate(DateUtil.convertToUTC(new Date()), subscriptionPlan.getSubscriptionTerm(), expiredDate));
					
					newUserAndSubscriptionPlan.setNextRenewalDate(newUserAndSubscriptionPlan.getExpiredDate());
				}	
				

				// The transaction repeats the amounts from calculatePrice; its price and MPI
				// status are set just below according to what is due.
				Transaction transaction = Transaction.builder().companyId(authUser.getCompanyId())
						.serviceAdminId(authUser.getServiceAdminId()).userId(user.getId())
						.subscriptionPlanId(subscriptionPlan.getId()).createdBill(new Date())
						.paymentGateway(PaymentGateway.DRARITO).typeTransaction(TypeTransaction.PAYMENT)
						.tax(paymentAmount.getTax()).discount(paymentAmount.getDiscountCoupon())
						.netPrice(paymentAmount.getNetAmount())
						.subscriptionPlanPrice(subscriptionPlan.getPrice()).isRefund(false)
						.build();
				
				// A zero amount is complete at once (SUCCESS). A positive amount reaches here only
				// with free days and stays PENDING. The cast truncates, e.g. 1980.6 becomes 1980.
				if(price <= 0) {

					transaction.setPrice(0);
					transaction.setMpiStatus(MpiStatus.SUCCESS);
				}else {
					
					transaction.setPrice((int) price);					
					transaction.setMpiStatus(MpiStatus.PENDING);
				}
				
				// The long cast keeps the millisecond arithmetic from overflowing int: 30 days is
				// 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647). With 7 free days,
				// billing falls 604,800,000 ms after now.
				Date billingDate = new Date(new Date().getTime() + (long)numberFreeTerm * 24 * 60 * 60 * 1000);						  
				if(numberFreeTerm > 0) {
					transaction.setBillingDate(billingDate);
				}else {
					transaction.setBillingDate(new Date());
				}

				// The plan link is saved first because its generated id is needed by the
				// transaction and the coupon link. When a coupon is used, the plan is saved again
				// with firstUserSubscriptionPlanId set to its own id.
				userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
				transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());				
				transactionService.save(transaction);
				if (userAndCoupon != null) {
					userAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
					userAndCouponService.save(userAndCoupon);
					
					newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
					userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
				}
				if (manageCoupon != null) {
					manageCouponService.save(manageCoupon);
				}

				// The user's card fields are replaced only when a new token was verified in this
				// request; a stored card is left as is.
				if(token != null) {
					if(user.getCardId() != null) {
					}
					
					user.setAccountId(newAccountId);
					user.setCardId(newCardId);
					user.setCardNumber(newCardNumber);
					userService.saveAndUpdate(user);					
				}

				if(token != null) {
					userService.saveAndUpdate(user);
				}
			    // The same email condition as the template lookup above, so customSentEmail is
			    // non-null whenever sendEmail is called.
			    if (user.getEmail() != null || user.getGakkenId() != null) {
					sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
			    }
				return this.responseUtil.successResponse("ok");
			}

			// From here an amount is due now: the gateway performs 3D authorization before any
			// plan is created.
			String cardHolderEmail = draritoOrderRequest.getCardHolderEmail().trim();
			// A fresh UUID is sent as the order id; the transaction stores the order id the
			// gateway returns, and confirmOrder looks it up by that value.
			String orderId = CommonUtil.generateUUID();
			String redirectURL = draritoOrderRequest.getRedirectUrl().trim();
			// The coupon code is appended as a query parameter to the redirect URL, so it travels
			// with the return from authorization.
			if(couponCode != null) {
				redirectURL += "?couponCode=" + couponCode;
			}
			// A newly verified card takes precedence over the one stored on the user.
			String cardId = newCardId == null ? user.getCardId() : newCardId;
			String accountId = newAccountId == null ? user.getAccountId() : newAccountId;

			MpiAuthorizeResponseDto authorizeResponseDto = null;
			// The capture amount is truncated to int for the gateway call, matching the price
			// stored on the pending transaction.
			authorizeResponseDto = cardService.charge3D(orderId, accountId, cardId, redirectURL,
	                (int) paymentAmount.getCaptureAmount(), serviceAdmin,
	                draritoOrderRequest.getCardHolderName().trim(), cardHolderEmail, draritoOrderRequest.getCustomerIp().trim());
			
			// A null authorization result fails the order before any transaction is saved.
			if(authorizeResponseDto == null) {
				throw new ApplicationException(ERR_CREATE_ORDER_RECEIVE_FAIL);
			}
							
			// The PENDING transaction carries the gateway order number that confirmOrder searches
			// for. Its card fields hold the new card's details, or null when the stored card is
			// used, so confirmOrder updates the user's card only in the first case.
			Transaction pendingTransaction = Transaction.builder()
					.gidOrderNo(authorizeResponseDto.getOrderId())
					.mpiStatus(MpiStatus.PENDING)
					.price((int) paymentAmount.getCaptureAmount())
					.companyId(company.getId())
					.serviceAdminId(serviceAdmin.getId())
					.userId(user.getId())
					.subscriptionPlanId(subscriptionPlan.getId())
					.paymentGateway(PaymentGateway.DRARITO)
					.createdBill(DateUtil.convertToUTC(new Date()))
					.typeTransaction(TypeTransaction.PAYMENT)
					.discount(paymentAmount.getDiscountCoupon())
					.netPrice(paymentAmount.getNetAmount())
					.tax(paymentAmount.getTax())
					.subscriptionPlanPrice(subscriptionPlan.getPrice())
					.isRefund(false)
					.cardId(newCardId)
					.cardNumber(newCardNumber)
					.accountId(newAccountId)
					.build();
			transactionService.save(pendingTransaction);
			
			// The client is expected to open this start URL to run the 3D step, then call
			// confirm-order.
			return this.responseUtil.successResponse(authorizeResponseDto.getAuthStartUrl());
		}else {
			// Reached when the user has no stored account and card and the request has no token.
			throw new ApplicationException(ERR_MUST_ADD_CARD);
		}
		
	}	
	
	/**
	 * Completes a 3D-authorized order. Only a PENDING Drarito transaction with this order id can
	 * be confirmed. Every failed check marks the transaction FAILURE before throwing, so it never
	 * stays PENDING.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName(),T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
	@RequestMapping(method = RequestMethod.POST, path = "/confirm-order")
	public ResponseEntity<RestAPIResponse> confirmOrder(@Valid @RequestBody DraritoConfirmRequest confirmOrderRequest,@AuthSession AuthUser authUser){
		
		
		// Unlike the order path, an empty coupon code stays an empty string here and is treated as
		// no coupon by the check further down.
		String orderId = confirmOrderRequest.getOrderId().trim();
		String couponCode = confirmOrderRequest.getCouponCode() != null
				? confirmOrderRequest.getCouponCode().trim()
				: null;

		// Only a PENDING transaction matches, so a transaction already moved to CHARGING, SUCCESS
		// or FAILURE cannot be confirmed again through this lookup.
		Transaction transaction = transactionService.getByGidOrderNoAndMpiStatus(orderId, MpiStatus.PENDING);
		ValidatorUtil.notNull(transaction, ERR_TRANSACTION_NOT_FOUND);
		if(!transaction.getPaymentGateway().equals(PaymentGateway.DRARITO)) {
			throw new ApplicationException(ERR_FORBIDDEN);
		}

		// The failure status is written before notNull throws, which keeps the transaction from
		// staying PENDING.
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
		if (company == null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);
		
		ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
		if (serviceAdmin == null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);
		if (!serviceAdmin.isShowSubscriptionStatus()) {
			updateTransactionFailure(transaction);
			throw new ApplicationException(ERR_FORBIDDEN);
		}

		PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(authUser.getCompanyId(), serviceAdmin.getId());
		if(paymentSetting == null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.notNull(paymentSetting, ERR_PAYMENT_SETTING_NOT_FOUND);
		if(!paymentSetting.getPaymentGateway().equals(PaymentGateway.DRARITO)) {
			updateTransactionFailure(transaction);
			throw new ApplicationException(ERR_FORBIDDEN);
		}
		
		User user = null;
		if (SystemRole.GROUP_USER == authUser.getSystemRole()) {
			user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(),
					authUser.getCompanyId(), authUser.getServiceAdminId());
		} else {
			user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
		}
		if (user == null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);

		CustomSentEmail customSentEmail = null;
		if(user.getEmail() != null || user.getGakkenId() != null) {
			// The email template is looked up with the user's own company and service admin ids,
			// not the session's.
			customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(user.getCompanyId(), user.getServiceAdminId(), SentEmailType.CONFIRM_ORDER.getValue());
			if (customSentEmail == null) {
				updateTransactionFailure(transaction);
			}
			ValidatorUtil.notNull(customSentEmail, ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
		}
		// The plan comes from the transaction rather than the request, and the public or
		// reference-code rules of the order path are not applied again.
		SubscriptionPlan subscriptionPlan = subscriptionPlanService
				.getByIdAndCompanyIdAndServiceAdminId(transaction.getSubscriptionPlanId(), company.getId(), serviceAdmin.getId());
		if (subscriptionPlan == null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.notNull(subscriptionPlan, ERR_SUBSCRIPTION_PLAN_NOT_FOUND);
		
		UserAndSubscriptionPlan userAndSubscriptionPlan = userAndSubscriptionPlanService
				.getByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
		if(userAndSubscriptionPlan != null) {
			updateTransactionFailure(transaction);
		}
		ValidatorUtil.mustNull(userAndSubscriptionPlan, SUBSCRIPTION_PLAN_BEEN_REGISTERED);
		
		
		// Claims the order by moving it to CHARGING. A result of 0 means no row was updated, which
		// is reported as ERR_PAYMENT_IS_PROCESSING, so a second concurrent confirm for the same
		// order stops here.
		int isSuccess = transactionService.updateChargingTransaction(orderId, MpiStatus.CHARGING, company.getId(), serviceAdmin.getId(), user.getId());
		if(isSuccess == 0) {
			updateTransactionFailure(transaction);
			throw new ApplicationException(ERR_PAYMENT_IS_PROCESSING);
		}		
		
        // Passed to calculatePrice so the capture amount is priced the same way as at order time.
        UserAndSubscriptionPlan cancelUserAndSubscriptionPlan = userAndSubscriptionPlanService.getOneCancelByUserIdAndSubscriptionPlanId(user.getId(), subscriptionPlan.getId());
		
		// Orders with nothing due are registered directly by createOrderReceive, so a zero-price
		// transaction here is rejected with PAYMENT_ZERO_AND_FREE_TERM.
		if (transaction.getPrice() <= 0) {
			updateTransactionFailure(transaction);
			throw new ApplicationException(PAYMENT_ZERO_AND_FREE_TERM);
		}
		ManageCoupon manageCoupon = null;
		// The same coupon rules as the direct path; each rejection marks the transaction FAILURE
		// before throwing.
		if ((couponCode != null && !couponCode.trim().isEmpty())) {
			manageCoupon = manageCouponService.getByCouponCode(company.getId(), serviceAdmin.getId(), couponCode);
			if (manageCoupon == null) {
				updateTransactionFailure(transaction);
			}
			ValidatorUtil.notNull(manageCoupon, ERR_COUPON_INVALID);
			if (!manageCoupon.isUnlimited()
					&& manageCoupon.getNumberOfUsed() >= manageCoupon.getNumberOfUsages()) {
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
		
		// The captured amount comes from this recomputation, not from the price stored on the
		// transaction, while discountPrice below uses the stored price.
		PaymentAmount paymentAmount = gakkenPaymentHelper.calculatePrice(couponCode, user, subscriptionPlan, cancelUserAndSubscriptionPlan);
		
		CardCaptureResponseDto cardCaptureResponseDto = null;
		cardCaptureResponseDto = cardService.capture(orderId, (int) paymentAmount.getCaptureAmount(), serviceAdmin);	    
		
		// Only a non-null capture response whose mstatus equals "success" registers the plan; any
		// other result falls through to the failure branch.
		if (cardCaptureResponseDto != null && cardCaptureResponseDto.getMstatus().equals("success")) {
	        
			// BY_DAYS plans expire after their duration, BY_DATE plans on their dayOfMonth, and
			// other terms use 0; expiry and first renewal share the one date.
			int chargeDate = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS) 
					? subscriptionPlan.getDuration()
					: subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DATE) 
					? subscriptionPlan.getDayOfMonth() : 0;
			Date expiredAndRenewDate = subscriptionPlanHelper.calculateExpiredDate(DateUtil.convertToUTC(new Date()), subscriptionPlan.getSubscriptionTerm(),
					chargeDate);
			int duration = subscriptionPlan.getSubscriptionTerm().equals(SubscriptionTerm.BY_DAYS)
					? subscriptionPlan.getDuration()
					: 0;
			// No free days are granted on this path (numberFreeTerm 0), and the order id links the
			// plan to the 3D order.
			UserAndSubscriptionPlan newUserAndSubscriptionPlan =UserAndSubscriptionPlan.builder()
					.companyId(user.getCompanyId())
					.subscriptionName(subscriptionPlan.getName()).serviceAdminId(user.getServiceAdminId())
					.discountPrice((double) transaction.getPrice())
					.subscriptionPlanId(subscriptionPlan.getId()).userId(user.getId())
					.durationType(subscriptionPlan.getDurationType())
					.notifyBeforeRenewal(subscriptionPlan.getNotifyBeforeRenewal())
					.price(paymentAmount.getCaptureAmount())
					.orderId(orderId)
					.cancelReason(null)
					.expiredDate(expiredAndRenewDate).nextRenewalDate(expiredAndRenewDate)
					.subscriptionTerm(subscriptionPlan.getSubscriptionTerm())
					.isCancel(false).status(Constant.Status.ACTIVE.getValue()).duration(duration).numberFreeTerm(0)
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
				newUserAndCoupon.setStatus(Constant.Status.ACTIVE.getValue());
				newUserAndCoupon.setUserId(user.getId());
				newUserAndCoupon.setCreatedDate(DateUtil.getUTCNow());
				newUserAndCoupon.setCouponName(manageCoupon.getName() + manageCoupon.getSuffix());
				newUserAndCoupon.setCouponType(manageCoupon.getCouponType());
				newUserAndCoupon.setCurrency(manageCoupon.getCurrency());
				newUserAndCoupon.setPercentage(manageCoupon.getPercentage());
			}
			
			// The coupon use is counted and saved only after a successful capture.
			if (manageCoupon != null) {
				manageCoupon.setNumberOfUsed(manageCoupon.getNumberOfUsed() + 1);
				manageCouponService.save(manageCoupon);
			}
			
			userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
			
			// The user's card is updated only when the pending transaction recorded a new card in
			// createOrderReceive.
			if(transaction.getCardId() != null && transaction.getCardNumber() != null) {
				if(user.getCardId() != null) {
				}
				
				user.setAccountId(transaction.getAccountId());
				user.setCardId(transaction.getCardId());
				user.setCardNumber(transaction.getCardNumber());
				userService.saveAndUpdate(user);
				
			}
			
			// The transaction ends as SUCCESS, linked to the new plan, with the billing date set
			// to now.
			transaction.setMpiStatus(MpiStatus.SUCCESS);
			transaction.setRefund(true);			
			transaction.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
			transaction.setBillingDate(new Date());
			transactionService.save(transaction);
			// As on the direct path, the coupon link needs the saved plan id, and the plan is
			// saved again pointing firstUserSubscriptionPlanId at itself.
			if (newUserAndCoupon != null) {
				newUserAndCoupon.setUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
				userAndCouponService.save(newUserAndCoupon);
				
				newUserAndSubscriptionPlan.setFirstUserSubscriptionPlanId(newUserAndSubscriptionPlan.getId());
				userAndSubscriptionPlanService.save(newUserAndSubscriptionPlan);
			}
			
			if(user.getEmail() != null || user.getGakkenId() != null) {
				log.info("Send email not free");
				sendEmail(user, serviceAdmin, newUserAndSubscriptionPlan, transaction, customSentEmail);
			}
			
			return this.responseUtil.successResponse("ok");			
		}else {	
			
			// A failed or missing capture marks the transaction FAILURE and reports
			// ERR_PAYMENT_FAIL; nothing else has been saved at this point.
			updateTransactionFailure(transaction);
			throw new ApplicationException(ERR_PAYMENT_FAIL);
		}
	}
	
	@Async
	void sendEmail(User user, ServiceAdmin serviceAdmin, UserAndSubscriptionPlan userSubscriptionPlan, 
	        Transaction transaction, CustomSentEmail customSentEmail) {
		Company company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		emailSenderHelper.sendEmailConfirmOrder(user, serviceAdmin, userSubscriptionPlan, transaction, customSentEmail, company.getDomain());
	}
	
	/**
	 * Sets FAILURE on the given entity and saves it.
	 */
	void updateTransactionFailure(Transaction transaction) {
		transaction.setMpiStatus(MpiStatus.FAILURE);
		transactionService.save(transaction);
	}
}
