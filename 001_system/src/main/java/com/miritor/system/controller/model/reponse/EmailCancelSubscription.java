/*
 * Mutable holder for the values of a subscription-cancellation email, with Lombok accessors,
 * equality and toString; the dates are held as preformatted strings.
 */
package com.miritor.system.controller.model.reponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EmailCancelSubscription {
    private String subject;
    private String fullNameUser;
    private String serviceName;
    private String orderNumber;
    private String cancelDateTime;
    private String stopBillingDate;
    private String subscriptionExpiryDate;
    private String subscriptionName;
    private String productUrl;
    /**
     * Primitive, so an unset price reads as 0 rather than null.
     */
    private int priceIncludingTax;
    private String subscriptionUrl;
    private String signature;
    /**
     * Boxed, so it stays null until set.
     */
    private Boolean isDefault;
}
