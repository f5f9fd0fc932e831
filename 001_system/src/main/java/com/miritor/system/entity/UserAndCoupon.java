/*
 * Maps one row of the user_coupon table, which records a coupon given to a user under a company,
 * service admin and user subscription plan. The row also keeps the coupon's name, type, percentage
 * and currency value. It extends AuditableDomain and is Serializable. Hibernate reads and writes
 * the columns through the fields. Dynamic insert and update limit the SQL to non-null and to
 * changed columns.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Class represent mapping of user with coupon
 */
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "user_coupon")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserAndCoupon extends AuditableDomain implements Serializable 
{
	/**
	 * Primary key representing ID in DB.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long 			id;

	/**
	 * The five id columns here are declared non-nullable, so each must be set before the entity is
	 * saved or the insert fails.
	 */
	@Column(name = "company_id", nullable = false)
	private Long 			companyId;
	
	@Column(name = "service_admin_id", nullable = false)
	private Long 			serviceAdminId;
	
	@Column(name = "user_id", nullable = false)
	private Long 			userId;
	
	@Column(name = "coupon_id", nullable = false)
	private Long 			couponId;
	
	@Column(name = "user_subscription_plan_id", nullable = false)
	private Long 			userSubscriptionPlanId;
	
	/**
	 * Status is a primitive int and is never null, so DynamicInsert always includes it in the
	 * INSERT. A row saved without calling setStatus therefore stores 0, not the column default of
	 * 1.
	 */
	@Column(name = "status", nullable = false, columnDefinition = "integer default 1")
	private int 			status;
	
	@Column(name = "coupon_name")
	private String 			couponName;
	
	/**
	 * Coupon type, percentage and currency are nullable wrapper types. When one is null it is left
	 * out of the INSERT under DynamicInsert, and the column's own database default, if any,
	 * applies.
	 */
	@Column(name = "coupon_type")
	private Integer			couponType;
	
	@Column(name = "percentage")
	private Integer 		percentage;
	
	@Column(name = "currency")
	private Double 			currency;
	
	public Long getId()
	{
		return id;
	}
	
	public Long getCompanyId()
	{
		return companyId;
	}
	
	public Long getServiceAdminId()
	{
		return serviceAdminId;
	}
	
	public Long getUserId()
	{
		return userId;
	}
	
	public Long getCouponId()
	{
		return couponId;
	}
	
	public Long getUserSubscriptionPlanId()
	{
		return userSubscriptionPlanId;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public String getCouponName()
	{
		return couponName;
	}
	
	public Integer getCouponType()
	{
		return couponType;
	}
	
	public Integer getPercentage()
	{
		return percentage;
	}
	
	public Double getCurrency()
	{
		return currency;
	}
	
	public void setId(final Long id)
	{
		this.id = id;
	}

	public void setCompanyId(final Long companyId)
	{
		this.companyId = companyId;
	}
	
	public void setServiceAdminId(final Long serviceAdminId)
	{
		this.serviceAdminId = serviceAdminId;
	}
	
	public void setUserId(final Long userId)
	{
		this.userId = userId;
	}
	
	public void setCouponId(final Long couponId)
	{
		this.couponId = couponId;
	}
	
	public void setUserSubscriptionPlanId(final Long userSubscriptionPlanId)
	{
		this.userSubscriptionPlanId = userSubscriptionPlanId;
	}
	
	public void setStatus(final int status)
	{
		this.status = status;
	}
	
	public void setCouponName(final String couponName)
	{
		this.couponName = couponName;
	}
	
	public void setCouponType(final Integer couponType)
	{
		this.couponType = couponType;
	}
	
	public void setPercentage(final Integer percentage)
	{
		this.percentage = percentage;
	}
	
	public void setCurrency(final Double currency)
	{
		this.currency = currency;
	}
	
	public UserAndCoupon()
	{
		super();
	}
	
	/**
	 * This constructor sets all fields, the id included, and status must be given explicitly. Pass
	 * a null id for a new row so the IDENTITY column assigns it.
	 */
	public UserAndCoupon(final Long id, final Long companyId, final Long serviceAdminId, final Long userId,
			final Long couponId, final Long userSubscriptionPlanId, final int status, final String couponName, final Integer couponType,
			final Integer percentage, final Double currency)
	{
		super();
		this.id = id;
		this.companyId = companyId;
		this.serviceAdminId = serviceAdminId;
		this.userId = userId;
		this.couponId = couponId;
		this.userSubscriptionPlanId = userSubscriptionPlanId;
		this.status = status;
		this.couponName = couponName;
		this.couponType = couponType;
		this.percentage = percentage;
		this.currency = currency;
	}
	
	
}
