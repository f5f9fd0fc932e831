/*
 * Maps one row of the manage_coupon table, which describes a coupon for a company. It holds a name
 * and suffix, an expiry date, a usage limit and a usage count, an integer coupon type, a
 * percentage or amount value, a status, and an unlimited flag. Hibernate persists the annotated
 * fields and Jackson serializes them through the accessors. The no-argument constructor serves
 * both libraries, and the full constructor fills every column at once.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The dynamic insert omits null wrappers such as numberOfUsages, percentage and currency.
 * Primitives such as numberOfUsed and couponType are always written.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "manage_coupon")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ManageCoupon extends AuditableDomain implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "name")
    private String name;

    @Column(name = "suffix")
    private String suffix;

    @Column(name = "expired_date")
    private Date expiredDate;

    /**
     * Nullable, unlike numberOfUsed below. numberOfUsed is a primitive that starts at 0 on a new
     * instance and is always inserted.
     */
    @Column(name = "number_of_usages")
    private Integer numberOfUsages;

    @Column(name = "number_of_used")
    private int numberOfUsed;

    @Column(name = "coupon_type")
    private int couponType;

    /**
     * The percentage field is an Integer and currency is a Double. Both may be null, so one can be
     * set without the other.
     */
    @Column(name = "percentage")
    private Integer percentage;

    @Column(name = "currency")
    private Double currency;

    @Column(name = "status", nullable = false)
    private int status;

    /**
     * The field and setUnlimited both bind the JSON key "is_unlimited". A new instance holds
     * false, which matches the column default of 0.
     */
    @JsonProperty("is_unlimited")
    @Column(name = "is_unlimited", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isUnlimited;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public Integer getNumberOfUsages() {
        return numberOfUsages;
    }

    public int getNumberOfUsed() {
        return numberOfUsed;
    }

    public int getCouponType() {
        return couponType;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public Double getCurrency() {
        return currency;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Without annotations Jackson would name this getter's property "unlimited". The field-level
     * name is what maps it to "is_unlimited".
     */
    public boolean isUnlimited() {
        return isUnlimited;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public void setExpiredDate(final Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setNumberOfUsages(final Integer numberOfUsages) {
        this.numberOfUsages = numberOfUsages;
    }

    public void setNumberOfUsed(final int numberOfUsed) {
        this.numberOfUsed = numberOfUsed;
    }

    public void setCouponType(final int couponType) {
        this.couponType = couponType;
    }

    public void setPercentage(final Integer percentage) {
        this.percentage = percentage;
    }

    public void setCurrency(final Double currency) {
        this.currency = currency;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    @JsonProperty("is_unlimited")
    public void setUnlimited(final boolean unlimited) {
        isUnlimited = unlimited;
    }

    public ManageCoupon() {
        super();
    }

    /**
     * Assigns all thirteen columns directly with no validation. A null companyId or serviceAdminId
     * is only rejected when the row is written.
     */
    public ManageCoupon(Long id, Long companyId, Long serviceAdminId, String name, String suffix, Date expiredDate, Integer numberOfUsages, int numberOfUsed, int couponType, Integer percentage, Double currency, int status, boolean isUnlimited) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.name = name;
        this.suffix = suffix;
        this.expiredDate = expiredDate;
        this.numberOfUsages = numberOfUsages;
        this.numberOfUsed = numberOfUsed;
        this.couponType = couponType;
        this.percentage = percentage;
        this.currency = currency;
        this.status = status;
        this.isUnlimited = isUnlimited;
    }
}
