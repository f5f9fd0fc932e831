package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * One payment, refund or renewal charge of a user's subscription plan. mpi_status holds the
 * MpiStatus constant name, which the native update in TransactionRepository compares as text.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "transaction")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Transaction extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id")
    private Long serviceAdminId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "subscription_plan_id", length = 32)
    private String subscriptionPlanId;

    @Column(name = "user_subscription_plan_id")
    private Long userSubscriptionPlanId;

    @Column(name = "price")
    private int price;

    @Column(name = "subscription_plan_price")
    private Double subscriptionPlanPrice;

    @Column(name = "discount")
    private Double discount;

    @Column(name = "net_price")
    private Double netPrice;

    @Column(name = "tax")
    private Double tax;

    @Enumerated(EnumType.STRING)
    @Column(name = "mpi_status")
    private MpiStatus mpiStatus;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_gateway")
    private PaymentGateway paymentGateway;

    @Enumerated(EnumType.STRING)
    @Column(name = "type_transaction")
    private TypeTransaction typeTransaction;

    @Column(name = "created_bill")
    private Date createdBill;

    @Column(name = "billing_date")
    private Date billingDate;

    @Column(name = "shop_order_no")
    private String shopOrderNo;

    @Column(name = "gid_order_no")
    private String gidOrderNo;

    @Column(name = "card_id")
    private String cardId;

    @Column(name = "card_number")
    private String cardNumber;

    @Column(name = "account_id")
    private String accountId;

    @Column(name = "error_code")
    private String errorCode;

    @Column(name = "error_message", columnDefinition = "TEXT")
    private String errorMessage;

    @Column(name = "paypal_order_id")
    private String paypalOrderId;

    @Column(name = "paypal_capture_id")
    private String paypalCaptureId;

    @Column(name = "paypal_capture_status")
    private String paypalCaptureStatus;

    @Column(name = "paypal_error_cd")
    private String paypalErrorCd;

    /**
     * Lombok names the accessors isRefund()/setRefund() and the builder method isRefund().
     */
    @Column(name = "is_refund", columnDefinition = "tinyint(1) default 0")
    private boolean isRefund;

    @Column(name = "is_uploading", columnDefinition = "tinyint(1) default 0")
    private boolean isUploading;

    @Column(name = "is_check", columnDefinition = "tinyint(1) default 0")
    private boolean isCheck;
}
