/*
 * Builds a response view of one user's subscription to a plan by copying fields from a
 * UserAndSubscriptionPlan record and from its SubscriptionPlan. Lombok supplies getters, setters
 * and an empty constructor, so callers can also fill the object field by field. The two
 * constructors fill overlapping but different sets of fields, so the caller's choice of
 * constructor decides which fields stay at their defaults.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CancelReason;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.SubscriptionPlan;
import com.miritor.system.entity.Transaction;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class UserSubscriptionPlan {
  private Long id;
  private Long companyId;
  private Long userId;
  private String subscriptionPlanId;
  private String nameSubscriptionPlan;
  private String imageSubscriptionPlan;
  private int durationType;
  private Double price;
  private String orderId;
  private Date expiredDate;
  private Date createdDate;
  private Date nextRenewalDate;
  private int amountDayNotifyBeforeRenew;
  /**
   * Neither constructor sets coupon, subscriptionContentGroups or duration; they stay null or zero
   * unless a caller uses the setters.
   */
  private CouponResponse coupon;
  private boolean isCancel;
  List<SubscriptionContentGroup> subscriptionContentGroups;
  private int numberFreeTerm;
  private int duration;
  private int dayOfMonth;
  private SubscriptionTerm subscriptionTerm;
  private Date cancelDate;
  /**
   * Holds the name that Constant.Status.getName returns for the record's status, not the raw
   * status value.
   */
  private String status;
  private CancelReason cancelReason;
  private Date firstPaymentDate;
  private Long firstUserSubscriptionPlan;
  private CancelProcess cancelProcess;
  private double discount;

  /**
   * Fills the plan image, the notice days before renewal and the discount, but leaves
   * firstPaymentDate and cancelProcess null. The plan may be null, which leaves the plan name and
   * image null, but the user record must not be null.
   */
  public UserSubscriptionPlan(UserAndSubscriptionPlan userAndSubscriptionPlan,
      SubscriptionPlan subscriptionPlan) {
    this.id = userAndSubscriptionPlan.getId();
    this.expiredDate = userAndSubscriptionPlan.getExpiredDate();
    this.companyId = userAndSubscriptionPlan.getCompanyId();
    this.userId = userAndSubscriptionPlan.getUserId();
    this.subscriptionPlanId = userAndSubscriptionPlan.getSubscriptionPlanId();
    this.nameSubscriptionPlan =
        subscriptionPlan != null ? subscriptionPlan.getName() : null;
    this.imageSubscriptionPlan = subscriptionPlan != null ? subscriptionPlan.getImageName() : null;
    this.amountDayNotifyBeforeRenew = userAndSubscriptionPlan.getNotifyBeforeRenewal();
    this.orderId = userAndSubscriptionPlan.getOrderId();
    this.durationType = userAndSubscriptionPlan.getDurationType();
    // Prefers the registration date and falls back to the record's creation date only when no
    // registration date is present.
    this.createdDate = userAndSubscriptionPlan.getRegisterDate() == null ? userAndSubscriptionPlan
        .getCreatedDate() : userAndSubscriptionPlan.getRegisterDate();
    this.isCancel = userAndSubscriptionPlan.isCancel();
    this.cancelDate = userAndSubscriptionPlan.getCancelDate();
    this.price = userAndSubscriptionPlan.getPrice();
    this.numberFreeTerm = userAndSubscriptionPlan.getNumberFreeTerm();
    this.dayOfMonth = userAndSubscriptionPlan.getDayOfMonth();
    this.subscriptionTerm = userAndSubscriptionPlan.getSubscriptionTerm();
    this.status = Constant.Status.getName(userAndSubscriptionPlan.getStatus());
    this.cancelReason = userAndSubscriptionPlan.getCancelReason();
    this.nextRenewalDate = userAndSubscriptionPlan.getNextRenewalDate();
    this.firstUserSubscriptionPlan = userAndSubscriptionPlan.getFirstUserSubscriptionPlanId();
    this.discount = userAndSubscriptionPlan.getDiscount();
  }

  /**
   * Unlike the first constructor, this one computes firstPaymentDate and copies cancelProcess. It
   * leaves the image, the notice days and the discount at their defaults.
   */
  public UserSubscriptionPlan(
      UserAndSubscriptionPlan userAndSubscriptionPlan, SubscriptionPlan subscriptionPlan,
      Transaction transaction) {
    this.id = userAndSubscriptionPlan.getId();
    this.expiredDate = userAndSubscriptionPlan.getExpiredDate();
    this.companyId = userAndSubscriptionPlan.getCompanyId();
    this.userId = userAndSubscriptionPlan.getUserId();
    this.subscriptionPlanId = userAndSubscriptionPlan.getSubscriptionPlanId();
    // The plan is not null-checked here, so passing a null plan throws NullPointerException.
    this.nameSubscriptionPlan = subscriptionPlan.getName();
    this.orderId = userAndSubscriptionPlan.getOrderId();
    this.durationType = userAndSubscriptionPlan.getDurationType();
    this.createdDate = userAndSubscriptionPlan.getRegisterDate() == null ? userAndSubscriptionPlan
        .getCreatedDate() : userAndSubscriptionPlan.getRegisterDate();
    this.isCancel = userAndSubscriptionPlan.isCancel();
    this.cancelDate = userAndSubscriptionPlan.getCancelDate();
    this.firstUserSubscriptionPlan = userAndSubscriptionPlan.getFirstUserSubscriptionPlanId();
    this.numberFreeTerm = userAndSubscriptionPlan.getNumberFreeTerm();
    this.dayOfMonth = userAndSubscriptionPlan.getDayOfMonth();
    this.subscriptionTerm = userAndSubscriptionPlan.getSubscriptionTerm();
    this.status = Constant.Status.getName(userAndSubscriptionPlan.getStatus());
    this.cancelReason = userAndSubscriptionPlan.getCancelReason();
    this.nextRenewalDate = userAndSubscriptionPlan.getNextRenewalDate();
    this.price = userAndSubscriptionPlan.getPrice();
    // first payment falls after the free days counted from the creation date
    this.firstPaymentDate =
        userAndSubscriptionPlan.getNumberFreeTerm() > 0 ? new Date(
            userAndSubscriptionPlan.getCreatedDate().getTime()
                + userAndSubscriptionPlan.getNumberFreeTerm() * 1000L * 60L * 60L * 24L) : null;
    this.cancelProcess = userAndSubscriptionPlan.getCancelProcess();
  }
}
