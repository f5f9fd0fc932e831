/*
 * Maps one row of the watermarks table to a JPA entity holding watermark text, font size,
 * position, color and an enable flag, keyed by plain Long company and service admin ids. Dynamic
 * insert and update restrict the generated SQL to non-null columns on insert and changed columns
 * on update; the primitive fields are never null, so they are always written. The enable flag
 * carries an explicit JSON name, so incoming JSON binds it from the key is_enable_watermark rather
 * than from the bean-derived name.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "watermarks")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Watermark extends AuditableDomain implements Serializable {
    /**
     * The identity column assigns this on insert, so it is null on a new instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(length = 64)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Declared as TEXT so the stored content is not bounded by a varchar length.
     */
    @Column(name = "watermark_content", columnDefinition = "TEXT")
    private String watermarkContent;

    /**
     * Font size and the default watermark value are primitives, so an unset value is stored as 0
     * rather than left null.
     */
    @Column(name = "font_size")
    private int fontSize;

    @Column(name = "position")
    private String position;

    @Column(name = "default_watermark")
    private int defaultWatermark; 

    @Column(name = "color")
    private String color;

    /**
     * The JSON name set on both the field and the setter binds input with the key
     * is_enable_watermark to this flag.
     */
    @Column(name = "is_enable_watermark", nullable = false)
    @JsonProperty("is_enable_watermark")
    private boolean isEnableWatermark;

    public Long getId() {
        return this.id;
    }   

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public String getWatermarkContent() {
        return this.watermarkContent;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getPosition() {
        return this.position;
    }

    public int getDefaultWatermark() {
        return this.defaultWatermark;
    }

    public String getColor() {
        return this.color;
    }

    public boolean isEnableWatermark() {
        return this.isEnableWatermark;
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

    public void setWatermarkContent(final String watermarkContent) {
        this.watermarkContent = watermarkContent;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public void setPosition(final String position) {
        this.position = position;
    }

    public void setDefaultWatermark(final int defaultWatermark) {
        this.defaultWatermark = defaultWatermark;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * Repeats the field's JSON name so that deserialization through the setter uses the same key.
     */
    @JsonProperty("is_enable_watermark")
    public void setEnableWatermark(final boolean isEnableWatermark) {
        this.isEnableWatermark = isEnableWatermark;
    }

    /**
     * JPA requires this constructor to create instances when reading rows.
     */
    public Watermark() {
    }

    /**
     * Copies all nine values as given, id included, without any checks.
     */
    public Watermark(final Long id, final Long companyId, final Long serviceAdminId, final String watermarkContent, final int fontSize, final String position, final int defaultWatermark, final String color, final boolean isEnableWatermark) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.watermarkContent = watermarkContent;
        this.fontSize = fontSize;
        this.position = position;
        this.defaultWatermark = defaultWatermark;
        this.color = color;
        this.isEnableWatermark = isEnableWatermark;
    }
}
