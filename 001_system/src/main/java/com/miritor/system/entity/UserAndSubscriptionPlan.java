package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.CancelReason;
import com.miritor.system.common.enumManage.SubscriptionTerm;
import com.miritor.system.common.enumManage.UploadStatus;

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
 * A user's subscription to a plan: one row per paid term, renewals add rows that point back to
 * the first one through firstUserSubscriptionPlanId. The plan terms are copied in when it is made.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "user_subscription_plan")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserAndSubscriptionPlan extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id")
    private Long serviceAdminId;

    @Column(name = "user_id", nullable = false)
    private Long userId;

    @Column(name = "subscription_plan_id", nullable = false, length = 32)
    private String subscriptionPlanId;

    @Column(name = "subscription_name")
    private String subscriptionName;

    @Column(name = "status", nullable = false)
    private int status;

    @Column(name = "price")
    private double price;

    @Column(name = "discount_price")
    private Double discountPrice;

    @Column(name = "original_subscription_plan_price")
    private Double originalSubscriptionPlanPrice;

    @Column(name = "discount", columnDefinition = "double default 0")
    private double discount;

    @Column(name = "tax", columnDefinition = "integer default 0")
    private int tax;

    @Column(name = "duration")
    private int duration;

    @Column(name = "duration_type")
    private int durationType;

    @Enumerated(EnumType.STRING)
    @Column(name = "subscription_term", columnDefinition = "varchar(100) default 'BY_DAYS'")
    private SubscriptionTerm subscriptionTerm;

    @Column(name = "day_of_month")
    private int dayOfMonth;

    @Column(name = "number_free_term", columnDefinition = "integer default 0")
    private int numberFreeTerm;

    @Column(name = "notify_before_renewal", columnDefinition = "integer default 1")
    private int notifyBeforeRenewal;

    @Column(name = "is_send_notify", columnDefinition = "tinyint(1) default 0")
    private boolean isSendNotify;

    @Column(name = "register_date")
    private Date registerDate;

    @Column(name = "next_renewal_date")
    private Date nextRenewalDate;

    @Column(name = "expired_date")
    private Date expiredDate;

    @Column(name = "order_id")
    private String orderId;

    @Column(name = "periodic_payment_id")
    private String periodicPaymentId;

    @Column(name = "first_user_subscription_plan_id")
    private Long firstUserSubscriptionPlanId;

    @Column(name = "is_cancel", columnDefinition = "tinyint(1) default 0")
    private boolean isCancel;

    @Column(name = "cancel_date")
    private Date cancelDate;

    @Enumerated(EnumType.STRING)
    @Column(name = "cancel_reason")
    private CancelReason cancelReason;

    @Enumerated(EnumType.STRING)
    @Column(name = "cancel_process")
    private CancelProcess cancelProcess;

    @Column(name = "error_message_for_cancel", columnDefinition = "TEXT")
    private String errorMessageForCancel;

    /**
     * A Boolean, so Lombok gives getIsUploading()/setIsUploading(); a null is left out of the
     * insert and the column default 0 applies.
     */
    @Column(name = "is_uploading", columnDefinition = "tinyint(1) default 0")
    private Boolean isUploading;

    @Enumerated(EnumType.STRING)
    @Column(name = "upload_status")
    private UploadStatus uploadStatus;

    @Column(name = "result_file_name")
    private String resultFileName;

    @Column(name = "result_file_name_cancel")
    private String resultFileNameCancel;
}
