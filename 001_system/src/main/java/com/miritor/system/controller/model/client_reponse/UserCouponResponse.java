/*
 * Copies a coupon's type, percentage and currency amount into a response object; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.miritor.system.controller.model.client_reponse;

import com.miritor.system.entity.ManageCoupon;

import lombok.Data;

@Data
public class UserCouponResponse {
    private int couponType;
    private Integer percentage;
    private Double currency;

    public UserCouponResponse(ManageCoupon manageCoupon) {
        this.couponType = manageCoupon.getCouponType();
        this.percentage = manageCoupon.getPercentage();
        this.currency = manageCoupon.getCurrency();
    }
}
