/*
 * Maps a row of subscription_discount: a discount and a count, tied to one subscription by its
 * string id within a company and service admin, plus a discount kind held as an enum. The class
 * has no DynamicInsert or DynamicUpdate, so Hibernate writes every column on each insert and
 * update, null ones included. It also extends nothing and is not Serializable, unlike several
 * neighbouring entities.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.SubscriptionDiscountType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "subscription_discount")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class SubscriptionDiscount {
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

    /**
     * The subscription id is a String key, so it is matched as text, not as a number.
     */
    @Column(name = "subscription_id", nullable = false)
    private String subscriptionId;

    /**
     * A primitive int, so it is stored as 0 when never set; this class enforces no unit or range.
     */
    @Column(name = "discount", nullable = false)
    private int discount;

    @Column(name = "number_subscription", nullable = false)
    private int numberSubscription;

    /**
     * STRING mapping stores the constant's name. Renaming a SubscriptionDiscountType constant
     * therefore breaks existing rows, while reordering constants does not, and names must fit in
     * 15 characters. Every insert lists this column, so a null value fails NOT NULL instead of
     * falling back to UPGRADE.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "subscription_discount_type", nullable = false , columnDefinition = "varchar(15) default 'UPGRADE'")
    private SubscriptionDiscountType subscriptionDiscountType;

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

    public int getDiscount() {
        return this.discount;
    }

    public int getNumberSubscription() {
        return this.numberSubscription;
    }

    public SubscriptionDiscountType getSubscriptionDiscountType() {
        return this.subscriptionDiscountType;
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

    public void setDiscount(final int discount) {
        this.discount = discount;
    }

    public void setNumberSubscription(final int numberSubscription) {
        this.numberSubscription = numberSubscription;
    }

    public void setSubscriptionDiscountType(final SubscriptionDiscountType subscriptionDiscountType) {
        this.subscriptionDiscountType = subscriptionDiscountType;
    }

    public SubscriptionDiscount() {
    }

    /**
     * Sets all seven columns, id included. Pass null as id for a new row so that the database
     * supplies it.
     */
    public SubscriptionDiscount(final Long id, final Long companyId, final Long serviceAdminId, final String subscriptionId, final int discount, final int numberSubscription, final SubscriptionDiscountType subscriptionDiscountType) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.subscriptionId = subscriptionId;
        this.discount = discount;
        this.numberSubscription = numberSubscription;
        this.subscriptionDiscountType = subscriptionDiscountType;
    }
}
