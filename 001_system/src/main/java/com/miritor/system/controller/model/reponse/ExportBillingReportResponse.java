/*
 * Flattens one TransactionResponse into a billing-report row. Its creation time is converted to
 * the given zone, and pricing, status, service, error and PayPal capture fields are copied across.
 * The no-args and all-args constructors let rows be built directly or filled field by field.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.util.DateUtil;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.ZoneId;
import java.util.Date;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportBillingReportResponse {
    private Date date;
    private String userName;
    private String order;
    private String subscriptionPlanName;
    private String subscriptionPlanCode;
    private Double price;
    private String coupon;
    private Double discount;
    private Double netPrice;
    private Double tax;
    private Double totalPrice;
    private MpiStatus status;
    private TypeTransaction type;
    private String service;
    private String errorMessage;
    private String paypalOrderId;
    private String paypalCaptureId;
    private String paypalCaptureStatus;
    private String paypalErrorCd;
    private String gidpk;

    /**
     * Copies each field straight from the transaction, except that the date goes through a zone
     * conversion and the order id gets a trailing tab; a null transactionResponse throws
     * NullPointerException.
     */
    public ExportBillingReportResponse(TransactionResponse transactionResponse, ZoneId zoneId) {
        this.date = DateUtil.convertUTCToTimeZone(transactionResponse.getCreatedDate(), zoneId);
        this.userName = transactionResponse.getUserName();
        // String concatenation appends a tab, so an id of 123 becomes "123\t" and a null id
        // becomes the text "null\t" rather than null.
        this.order = transactionResponse.getOrderId()+"\t";
        this.subscriptionPlanName = transactionResponse.getSubscriptionPlanName();
        this.subscriptionPlanCode = transactionResponse.getSubscriptionPlanCode();
        // price holds the plan's list price, while totalPrice below takes the transaction's own
        // price; discount, netPrice and tax are copied as given, with no arithmetic done here.
        this.price = transactionResponse.getSubscriptionPlanPrice();
        this.coupon = transactionResponse.getCouponCode();
        this.discount = transactionResponse.getDiscount();
        this.netPrice = transactionResponse.getNetPrice();
        this.tax = transactionResponse.getTax();
        this.totalPrice = transactionResponse.getPrice();
        this.status = transactionResponse.getStatus();
        this.type = transactionResponse.getTypeTransaction();
        this.service = transactionResponse.getServiceAdminName();
        this.errorMessage = transactionResponse.getErrorMessage();
        this.paypalOrderId  = transactionResponse.getPaypalOrderId();
        this.paypalCaptureId  =  transactionResponse.getPaypalCaptureId();
        this.paypalCaptureStatus  = transactionResponse.getPaypalCaptureStatus();
        this.paypalErrorCd  =  transactionResponse.getPaypalErrorCd();
        // gidpk carries the transaction's gakkenId.
        this.gidpk = transactionResponse.getGakkenId();
    }
}
