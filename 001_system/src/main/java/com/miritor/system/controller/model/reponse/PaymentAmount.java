/*
 * Holds the computed figures of one payment, amounts, tax and discounts, plus the applied coupon;
 * doubles start at 0.0.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ManageCoupon;

import lombok.Data;

@Data
public class PaymentAmount {
    private double netAmount;
    private double tax;
    private double discountCoupon;
    private double originalDiscount;
    private double percentageOriginalDiscount;
    private double captureAmount;
    private double finalPriceWithoutTax;
    private ManageCoupon manageCoupon;
}
