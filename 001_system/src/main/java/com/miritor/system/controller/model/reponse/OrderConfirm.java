package com.miritor.system.controller.model.reponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class OrderConfirm {
    private String orderId;
    private String name;
    private String serviceName;
    private String subscriptionName;
    private int numberFreeTerm;
    private int freeDays;
    private int duration;
    private int price;
    private int tax;
    private String orderDate;
    private String expiredDate;
    private String urlService;
    private String linkUserSubscriptionPage;
    private String subject;
    private String inquiryForm;
    private String privacyPolicy;
    private String terms;
    private String sender;
    private Boolean isDefault;
}
