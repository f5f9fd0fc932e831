/*
 * Maps one link row in subscription_plan_content_group, pairing a content group (Long id) with a
 * subscription plan (String id) under a company and service admin. Both ids are plain columns with
 * no JPA association, so reading a link loads neither side. Links are added or removed by saving
 * or deleting these rows directly.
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
 * With DynamicInsert, null properties are left out of the INSERT. With DynamicUpdate, only changed
 * columns appear in the UPDATE.
 */
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "subscription_plan_content_group")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class SubscriptionPlanAndContentGroup extends AuditableDomain implements Serializable {
    /**
     * The database assigns the key during insert, so id is null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId; // system group

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Required. A null value here fails NOT NULL on insert.
     */
    @Column(name = "content_group_id", nullable = false)
    private Long contentGroupId;

    /**
     * This is the only nullable link column, so a row can hold a content group with no plan, and
     * DynamicInsert then omits the column.
     */
    @Column(name = "subscription_plan_id")
    private String subscriptionPlanId;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public Long getContentGroupId() {
        return this.contentGroupId;
    }

    public String getSubscriptionPlanId() {
        return this.subscriptionPlanId;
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

    public void setContentGroupId(final Long contentGroupId) {
        this.contentGroupId = contentGroupId;
    }

    public void setSubscriptionPlanId(final String subscriptionPlanId) {
        this.subscriptionPlanId = subscriptionPlanId;
    }

    public SubscriptionPlanAndContentGroup() {
    }

    /**
     * Sets all five columns. Pass null as id for a new row.
     */
    public SubscriptionPlanAndContentGroup(final Long id, final Long companyId, final Long serviceAdminId, final Long contentGroupId, final String subscriptionPlanId) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.contentGroupId = contentGroupId;
        this.subscriptionPlanId = subscriptionPlanId;
    }
}
