/*
 * Builds a coupon's JSON view from a ManageCoupon, optionally tied to the subscription plan
 * recorded on a UserAndCoupon link.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ManageCoupon;
import com.miritor.system.entity.UserAndCoupon;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CouponResponse {
    private Long id;
    private String name;
    private Date expiredDate;
    private int couponType;
    private Integer percentage;
    private Double currency;
    private Long userSubscriptionPlanId;

    public CouponResponse(UserAndCoupon userAndCoupon, ManageCoupon manageCoupon){
        this.id = manageCoupon.getId();
        // The display name joins name and suffix with no separator, so SPRING and 10 give
        // SPRING10; a null suffix would append the text null.
        this.name = manageCoupon.getName() + manageCoupon.getSuffix();
        this.expiredDate = manageCoupon.getExpiredDate();
        this.couponType = manageCoupon.getCouponType();
        this.percentage = manageCoupon.getPercentage();
        this.currency = manageCoupon.getCurrency();
        // Only this constructor reads the link, so the plan id is the one field taken from
        // UserAndCoupon.
        this.userSubscriptionPlanId = userAndCoupon.getUserSubscriptionPlanId();
    }

    /**
     * Coupon-only form in which userSubscriptionPlanId stays null.
     */
    public CouponResponse(ManageCoupon manageCoupon){
        this.id = manageCoupon.getId();
        this.name = manageCoupon.getName() + manageCoupon.getSuffix();
        this.expiredDate = manageCoupon.getExpiredDate();
        this.couponType = manageCoupon.getCouponType();
        this.percentage = manageCoupon.getPercentage();
        this.currency = manageCoupon.getCurrency();
    }
}
