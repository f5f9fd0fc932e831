/*
 * Maps a row of banner_image: one slide with separate desktop and mobile image values, an optional
 * link and its link type, an ordinal number, and the owning banner, company and service admin ids.
 * Slides refer to their banner only through the bannerId value. As with Banner, inserts skip null
 * properties and updates write only changed columns.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.util.Constant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "banner_image")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class BannerImage extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Holds a banner id as a plain value; with no JPA relation, loading or deleting a banner does
     * nothing to its slides through this mapping.
     */
    @Column(name = "banner_id", nullable = false)
    private Long bannerId;

    @Column(name = "desktop_slide_image")
    private String desktopSlideImage;

    @Column(name = "mobile_slide_image")
    private String mobileSlideImage;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Primitive, so always included in inserts; an unset value is stored as 0.
     */
    @Column(name = "ordinal_number", nullable = false)
    private int ordinalNumber;

    @Column(name = "banner_slide_link")
    private String bannerSlideLink;

    /**
     * Stored as the enum constant's name, so renaming a BannerSlideLinkType constant leaves
     * existing rows unreadable, while reordering constants is harmless.
     */
    @Column(name = "banner_slide_link_type")
    @Enumerated(EnumType.STRING)
    private Constant.BannerSlideLinkType bannerSlideLinkType;

    public Long getId() {
        return id;
    }

    public Long getBannerId() {
        return bannerId;
    }

    public String getDesktopSlideImage() {
        return desktopSlideImage;
    }

    public String getMobileSlideImage() {
        return mobileSlideImage;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public String getBannerSlideLink() {
        return bannerSlideLink;
    }

    public Constant.BannerSlideLinkType getBannerSlideLinkType() {
        return bannerSlideLinkType;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setBannerId(final Long bannerId) {
        this.bannerId = bannerId;
    }

    public void setDesktopSlideImage(final String desktopSlideImage) {
        this.desktopSlideImage = desktopSlideImage;
    }

    public void setMobileSlideImage(final String mobileSlideImage) {
        this.mobileSlideImage = mobileSlideImage;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setBannerSlideLink(final String bannerSlideLink) {
        this.bannerSlideLink = bannerSlideLink;
    }

    public void setBannerSlideLinkType(final Constant.BannerSlideLinkType bannerSlideLinkType) {
        this.bannerSlideLinkType = bannerSlideLinkType;
    }

    /**
     * No-argument constructor that JPA needs to instantiate rows read from the database.
     */
    public BannerImage() {
    }

    /**
     * Sets every column in one call; when id is null the identity column fills it on insert.
     */
    public BannerImage(final Long id, final Long bannerId, final String desktopSlideImage,
                       final String mobileSlideImage, final Long companyId, final Long serviceAdminId,
                       final int ordinalNumber, final String bannerSlideLink, final Constant.BannerSlideLinkType bannerSlideLinkType) {
        this.id = id;
        this.bannerId = bannerId;
        this.desktopSlideImage = desktopSlideImage;
        this.mobileSlideImage = mobileSlideImage;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.ordinalNumber = ordinalNumber;
        this.bannerSlideLink = bannerSlideLink;
        this.bannerSlideLinkType = bannerSlideLinkType;
    }
}
