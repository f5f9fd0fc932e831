/*
 * Maps one row of the banner table: display settings of a banner tied to a company and a service
 * admin, with colors, sizes, slide speed, text, link, image, a type and a visibility flag. With
 * @DynamicInsert and @DynamicUpdate, Hibernate builds SQL per call, leaving null properties out of
 * inserts and writing only changed columns on update. The same class serves as the Jackson data
 * object, exposing the visibility flag as is_show.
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

/**
 * USE_DEFAULTS defers JSON null and empty handling to the ObjectMapper's configured inclusion
 * rule.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "banner")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Banner extends AuditableDomain implements Serializable {

    /**
     * Assigned by the database identity column on insert; a new instance holds null until
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain id value, not a JPA association, so nothing is loaded or cascaded through it.
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "background_color")
    private String backgroundColor;

    @Column(name = "text_color")
    private String textColor;

    /**
     * Being primitives, fontSize and heightBanner are never null, so dynamic insert always writes
     * their Java values, 0 unless set; the column defaults of 16 and 60 apply only to rows
     * inserted without these columns.
     */
    @Column(name = "font_size", nullable = false, columnDefinition = "integer default 16")
    private int fontSize;

    @Column(name = "height_banner", nullable = false, columnDefinition = "integer default 60")
    private int heightBanner;

    /**
     * Wrapper types here and for slideSpeed may be null, which dynamic insert omits so the
     * database decides the stored value.
     */
    @Column(name = "mobile_banner_height")
    private Integer mobileBannerHeight;

    @Column(name = "slide_speed")
    private Double slideSpeed;

    @Column(name = "message")
    private String message;

    @Column(name = "link")
    private String link;

    @Column(name = "image")
    private String image;

    /**
     * Stored as a bare int; what each value means is decided by code that reads it.
     */
    @Column(name = "type_banner", nullable = false)
    private int typeBanner;

    /**
     * Maps to JSON key is_show; as a primitive it is always written on insert, so the column
     * default of 0 does not come into play for rows saved from this entity.
     */
    @JsonProperty("is_show")
    @Column(name = "is_show", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isShow;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHeightBanner() {
        return heightBanner;
    }

    public Integer getMobileBannerHeight() {
        return mobileBannerHeight;
    }

    public Double getSlideSpeed() {
        return slideSpeed;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public int getTypeBanner() {
        return typeBanner;
    }

    public boolean isShow() {
        return isShow;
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

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(final String textColor) {
        this.textColor = textColor;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHeightBanner(final int heightBanner) {
        this.heightBanner = heightBanner;
    }

    public void setMobileBannerHeight(final Integer mobileBannerHeight) {
        this.mobileBannerHeight = mobileBannerHeight;
    }

    public void setSlideSpeed(final Double slideSpeed) {
        this.slideSpeed = slideSpeed;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setTypeBanner(final int typeBanner) {
        this.typeBanner = typeBanner;
    }

    /**
     * Without this annotation Jackson would derive the property name show from setShow, so
     * incoming is_show would not bind.
     */
    @JsonProperty("is_show")
    public void setShow(final boolean isShow) {
        this.isShow = isShow;
    }
}
