/*
 * Maps one link row that pairs a subscription, by its String id, with a discount, by a Long id,
 * within a company and service admin. The ids are plain columns, not JPA associations, so loading
 * a link fetches neither side and nothing cascades. Keeping the two ids consistent is up to
 * whoever saves or deletes these rows.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "SubscriptionD_discount_subscription")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class SubscriptionDiscountSubscription {
    /**
     * The database assigns the key during insert, so id is null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "subscription_id", nullable = false)
    private String subscriptionId;

    /**
     * A bare Long with no join declared here, so Hibernate neither loads the referenced discount
     * nor removes this row along with it.
     */
    @Column(name = "subscription_discount_id", nullable = false)
    private Long subscriptionDiscountId;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public Long getSubscriptionDiscountId() {
        return this.subscriptionDiscountId;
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

    public void setSubscriptionId(final String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionDiscountId(final Long subscriptionDiscountId) {
        this.subscriptionDiscountId = subscriptionDiscountId;
    }

    public SubscriptionDiscountSubscription() {
    }

    /**
     * Sets all five columns in declaration order. Pass null as id for a row that does not exist
     * yet.
     */
    public SubscriptionDiscountSubscription(final Long id, final Long companyId, final Long serviceAdminId, final String subscriptionId, final Long subscriptionDiscountId) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.subscriptionId = subscriptionId;
        this.subscriptionDiscountId = subscriptionDiscountId;
    }
}
