/*
 * Maps a subscription plan: name, price, billing period, trial and renewal-notice counts,
 * visibility, an item id, a description and a reference code, all under a company and service
 * admin. Its key is a 32-character string produced by a custom Hibernate generator, not a database
 * identity column. The id is therefore assigned when Hibernate persists the object, before the
 * INSERT is flushed. SubscriptionPlanAndContentGroup keeps a String subscriptionPlanId of the same
 * type.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.SubscriptionTerm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * DynamicInsert skips null properties, so nullable boxed or object fields left null fall back to
 * column defaults. The primitive fields are always written with their Java values.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "subscription_plan")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class SubscriptionPlan extends AuditableDomain implements Serializable {
    /**
     * "uuid" is only the local name linking GeneratedValue to GenericGenerator, and the id values
     * come from IDGenerator. updatable=false keeps later changes to id out of UPDATE statements.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "com.miritor.system.common.util.IDGenerator")
    @Column(name = "id", nullable = false, length = 32, updatable = false)
    private String id;

    @Column(name = "company_id", nullable = false)
    private Long companyId; // system group

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "name")
    private String name;

    /**
     * Read together with durationType. Using the codes noted on that field, duration 3 with
     * durationType 1 denotes three months.
     */
    @Column(name = "duration")
    private int duration;

    @Column(name = "duration_type")
    private int durationType; // 0: day, 1: month, 2: year, 3:king

    /**
     * Held as a double, so amounts are binary floating point: 0.1 + 0.2 yields
     * 0.30000000000000004. Round sums before displaying or comparing them.
     */
    @Column(name = "price")
    private double price; // giá tiền

    /**
     * A primitive with no column default, so a new plan is stored with status 0 unless status is
     * set.
     */
    @Column(name = "status", nullable = false)
    private int status; // 0: ẩn, 1, hiện

    @Column(name = "image_name")
    private String imageName;

    /**
     * STRING mapping stores constant names of up to 100 characters. Under DynamicInsert a null
     * term is left out of the INSERT, so a schema built from this definition fills in BY_DAYS.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "subscription_term", columnDefinition = "varchar(100) default 'BY_DAYS'")
    private SubscriptionTerm subscriptionTerm; // Theo ngày, theo tháng và theo năm

    /**
     * A boxed Integer, so it may be null and is then omitted on insert. No day range is checked
     * here.
     */
    @Column(name = "day_of_month")
    private Integer dayOfMonth; // Điều dùng khi tính theo ngày trong tháng

    /**
     * A primitive, so it is always inserted. An unset count is written as 0, which matches the
     * column default anyway.
     */
    @Column(name = "number_free_term", columnDefinition = "integer default 0")
    private int numberFreeTerm; // Dùng thử (n) ngày

    /**
     * A primitive, so DynamicInsert always writes it. A new instance stores 0 rather than the
     * column default of 1 unless the value is set.
     */
    @Column(name = "notify_before_renewal", columnDefinition = "integer default 1")
    private int notifyBeforeRenewal; //  Thông báo trước (n) ngày

    /**
     * Initialised to true so that the no-arg constructor matches the column default of 1. The full
     * constructor overwrites it with its argument.
     */
    @Column(name = "is_show_public", columnDefinition = "tinyint(1) default 1")
    private boolean isShowPublic = true;

    @Column(name = "item_id")
    private String itemId;

    /**
     * MEDIUMTEXT is a MySQL column type, so DDL generated from this mapping needs MySQL or a
     * compatible database.
     */
    @Column(name = "description", columnDefinition = "MEDIUMTEXT")
    private String description;

    @Column(name = "subscription_plan_ref_code")
    private String subscriptionPlanRefCode;


    public String getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public String getName() {
        return this.name;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getDurationType() {
        return this.durationType;
    }

    public double getPrice() {
        return this.price;
    }

    public int getStatus() {
        return this.status;
    }

    public String getImageName() {
        return this.imageName;
    }

    public SubscriptionTerm getSubscriptionTerm() {
        return this.subscriptionTerm;
    }

    public Integer getDayOfMonth() {
        return this.dayOfMonth;
    }

    public int getNumberFreeTerm() {
        return this.numberFreeTerm;
    }

    public int getNotifyBeforeRenewal() {
        return this.notifyBeforeRenewal;
    }

    public boolean isShowPublic() {
        return this.isShowPublic;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSubscriptionPlanRefCode() {
        return this.subscriptionPlanRefCode;
    }

    public void setId(final String id) {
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

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setDurationType(final int durationType) {
        this.durationType = durationType;
    }

    public void setPrice(final double price) {
        this.price = price;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }

    public void setSubscriptionTerm(final SubscriptionTerm subscriptionTerm) {
        this.subscriptionTerm = subscriptionTerm;
    }

    public void setDayOfMonth(final Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setNumberFreeTerm(final int numberFreeTerm) {
        this.numberFreeTerm = numberFreeTerm;
    }

    public void setNotifyBeforeRenewal(final int notifyBeforeRenewal) {
        this.notifyBeforeRenewal = notifyBeforeRenewal;
    }

    public void setShowPublic(final boolean isShowPublic) {
        this.isShowPublic = isShowPublic;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setSubscriptionPlanRefCode(final String subscriptionPlanRefCode) {
        this.subscriptionPlanRefCode = subscriptionPlanRefCode;
    }

    public SubscriptionPlan() {
    }

    /**
     * Assigns all seventeen columns, including id and isShowPublic. Pass true for isShowPublic to
     * keep the usual default of a visible plan.
     */
    public SubscriptionPlan(final String id, final Long companyId, final Long serviceAdminId, final String name, final int duration, final int durationType, final double price, final int status, final String imageName, final SubscriptionTerm subscriptionTerm, final Integer dayOfMonth, final int numberFreeTerm, final int notifyBeforeRenewal, final boolean isShowPublic, final String itemId, final String description, final String subscriptionPlanRefCode) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.name = name;
        this.duration = duration;
        this.durationType = durationType;
        this.price = price;
        this.status = status;
        this.imageName = imageName;
        this.subscriptionTerm = subscriptionTerm;
        this.dayOfMonth = dayOfMonth;
        this.numberFreeTerm = numberFreeTerm;
        this.notifyBeforeRenewal = notifyBeforeRenewal;
        this.isShowPublic = isShowPublic;
        this.itemId = itemId;
        this.description = description;
        this.subscriptionPlanRefCode = subscriptionPlanRefCode;
    }
}
