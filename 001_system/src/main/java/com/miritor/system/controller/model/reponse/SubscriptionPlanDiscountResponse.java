/*
 * Pairs a list of subscription id strings with one integer discount.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Data;

import java.util.List;

@Data
public class SubscriptionPlanDiscountResponse {

    private List<String> subscriptionIds;
    private int discount;

}
