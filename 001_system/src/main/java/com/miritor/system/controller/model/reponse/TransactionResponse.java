/*
 * Flattens a payment transaction and its related records into one response object. Each of the
 * three constructors copies a different set of fields, and any field a constructor does not set
 * keeps its Java default. The first two constructors read the transaction and subscription plan
 * directly, so both must be non-null. The third checks every argument for null, fills only the
 * groups whose source is present, and picks the order id and display name through fallbacks.
 * Lombok's @Data adds accessors, equals, hashCode and toString, but no constructor, because
 * explicit ones exist.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndCoupon;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import lombok.Data;

import java.util.Date;

@Data
public class TransactionResponse {
    private Long id;
    private String subscriptionPlanId;
    private String subscriptionPlanCode;
    private String subscriptionPlanName;
    private String subscriptionImage;
    /**
     * Filled only by the six-argument constructor; it stays null when that constructor gets no
     * transaction and in the other two constructors.
     */
    private Double subscriptionPlanPrice;
    private Long userSubscriptionPlanId;
    private MpiStatus status;
    private PaymentGateway paymentGateway;
    private double price;
    private Date createdDate;
    private String shopOrderNo;
    private Long couponId;
    private String couponCode;
    private Constant.CouponType couponType;
    private TypeTransaction typeTransaction;
    private Long userId;
    private String userName;
    private String gakkenId;
    private Long serviceAdminId;
    private String serviceAdminName;
    private AccountType serviceAdminAccountType;
    private String serviceAdminEmail;
    private Double discount;
    private Double netPrice;
    private Double tax;
    private String orderId;
    private String gidOrderNo;
    private String errorMessage;
    private String paypalOrderId;
    private String paypalCaptureId;
    private String paypalCaptureStatus;
    private String paypalErrorCd;
    /**
     * Lombok names the accessors for this boolean isRefund() and setRefund(), not isIsRefund().
     */
    private boolean isRefund;
    /**
     * This and notifyBeforeRenewal are primitives, so they read 0 when no user subscription record
     * supplied them.
     */
    private int numberFreeTerm;
    /**
     * Set only by the three-argument constructor, from the transaction's billing date.
     */
    private Date firstPaymentDate;
    private int notifyBeforeRenewal;

    /**
     * Basic view: plain transaction fields plus the plan id and name. Plan image, plan code,
     * coupon, service admin, user name and amount breakdown all stay null.
     */
    public TransactionResponse(Transaction transaction, SubscriptionPlan subscriptionPlan) {
        this.id = transaction.getId();
        this.subscriptionPlanId = subscriptionPlan.getId();
        this.subscriptionPlanName = subscriptionPlan.getName();
        this.status = transaction.getMpiStatus();
        this.price = transaction.getPrice();
        this.createdDate = transaction.getCreatedDate();
        this.shopOrderNo = transaction.getShopOrderNo();
        this.typeTransaction = transaction.getTypeTransaction();
        this.userId = transaction.getUserId();
        this.paymentGateway = transaction.getPaymentGateway();
        this.errorMessage = transaction.getErrorMessage();
        this.paypalOrderId = transaction.getPaypalOrderId();
        this.paypalCaptureId = transaction.getPaypalCaptureId();
        this.paypalCaptureStatus = transaction.getPaypalCaptureStatus();
        this.paypalErrorCd = transaction.getPaypalErrorCd();
        this.isRefund = transaction.isRefund();
        this.gidOrderNo = transaction.getGidOrderNo();
        this.userSubscriptionPlanId = transaction.getUserSubscriptionPlanId();
    }

    /**
     * Same fields as the two-argument constructor, plus the plan image, free-term and
     * renewal-notice values, and the billing date. The user subscription record may be null.
     */
    public TransactionResponse(Transaction transaction, SubscriptionPlan subscriptionPlan, UserAndSubscriptionPlan userAndSubscriptionPlan) {
        this.id = transaction.getId();
        this.subscriptionPlanId = subscriptionPlan.getId();
        this.subscriptionPlanName = subscriptionPlan.getName();
        this.subscriptionImage = subscriptionPlan.getImageName();
        this.status = transaction.getMpiStatus();
        this.price = transaction.getPrice();
        this.createdDate = transaction.getCreatedDate();
        this.shopOrderNo = transaction.getShopOrderNo();
        this.typeTransaction = transaction.getTypeTransaction();
        this.userId = transaction.getUserId();
        this.paymentGateway = transaction.getPaymentGateway();
        this.errorMessage = transaction.getErrorMessage();
        this.paypalOrderId = transaction.getPaypalOrderId();
        this.paypalCaptureId = transaction.getPaypalCaptureId();
        this.paypalCaptureStatus = transaction.getPaypalCaptureStatus();
        this.paypalErrorCd = transaction.getPaypalErrorCd();
        this.isRefund = transaction.isRefund();
        this.gidOrderNo = transaction.getGidOrderNo();
        this.userSubscriptionPlanId = transaction.getUserSubscriptionPlanId();
        // A null user subscription record gives 0 here rather than an exception.
        this.numberFreeTerm = userAndSubscriptionPlan != null ? userAndSubscriptionPlan.getNumberFreeTerm() : 0;
        this.notifyBeforeRenewal = userAndSubscriptionPlan != null ? userAndSubscriptionPlan.getNotifyBeforeRenewal() : 0;
        this.firstPaymentDate = transaction.getBillingDate();
    }

    /**
     * Detail view where any argument may be null; each block below fills only the fields its own
     * source supplies.
     */
    public TransactionResponse(Transaction transaction, SubscriptionPlan subscriptionPlan, ServiceAdmin serviceAdmin,
                               UserAndSubscriptionPlan userAndSubscriptionPlan, UserAndCoupon userAndCoupon, User user) {
        if (transaction != null) {
            // createdDate holds the billing date in this constructor, while the other two use the
            // transaction's creation date.
            this.createdDate = transaction.getBillingDate();
            this.shopOrderNo = transaction.getShopOrderNo();
            this.subscriptionPlanPrice = transaction.getSubscriptionPlanPrice();
            this.discount = transaction.getDiscount();
            this.netPrice = transaction.getNetPrice();
            this.tax = transaction.getTax();
            this.status = transaction.getMpiStatus();
            this.price = transaction.getPrice();
            this.typeTransaction = transaction.getTypeTransaction();
            this.userId = transaction.getUserId();
            this.errorMessage = transaction.getErrorMessage();
            this.paypalOrderId = transaction.getPaypalOrderId();
            this.paypalCaptureId = transaction.getPaypalCaptureId();
            this.paypalCaptureStatus = transaction.getPaypalCaptureStatus();
            this.paypalErrorCd = transaction.getPaypalErrorCd();
            this.paymentGateway = transaction.getPaymentGateway();
            this.isRefund = transaction.isRefund();
            this.gidOrderNo = transaction.getGidOrderNo();
            this.userSubscriptionPlanId = transaction.getUserSubscriptionPlanId();
            this.id = transaction.getId();
        }
        if (subscriptionPlan != null) {
            this.subscriptionPlanName = subscriptionPlan.getName();
            this.subscriptionPlanCode = subscriptionPlan.getSubscriptionPlanRefCode();
            this.subscriptionPlanId = subscriptionPlan.getId();
        }
        // The order id comes from the user subscription record when there is one. Otherwise it
        // falls back to the transaction's shop order number, and it stays null when both are null.
        if (userAndSubscriptionPlan != null) {
            this.orderId = userAndSubscriptionPlan.getOrderId();
        } else if (transaction != null) {
            this.orderId = transaction.getShopOrderNo();
        }
        if (serviceAdmin != null) {
            this.serviceAdminId = serviceAdmin.getId();
            this.serviceAdminName = serviceAdmin.getName();
            this.serviceAdminAccountType = serviceAdmin.getAccountType();
        }
        if (userAndCoupon != null) {
            this.couponCode = userAndCoupon.getCouponName();
            // The raw coupon type is turned into the Constant.CouponType enum through its getEnum
            // lookup.
            this.couponType = Constant.CouponType.getEnum(userAndCoupon.getCouponType());
        }
        if (user != null) {
            // The display name depends on which identifiers are set. With a gakkenId it uses the
            // full name. Without one it uses the username, or the full name when the username is
            // also null. Example: gakkenId null, username "kim", so userName is "kim".
            this.userName = user.getGakkenId() != null ? user.getFullName() : user.getUsername() != null ? user.getUsername() : user.getFullName();
            this.gakkenId = user.getGakkenId();
        }
    }
}
