/*
 * Mirrors one BannerImage slide for a response: desktop and mobile images, link and link type,
 * owning company and service admin IDs, display order and creation date.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.BannerImage;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BannerImageResponse {
    private Long id;
    private String desktopSlideImage;
    private String mobileSlideImage;
    private String bannerSlideLink;
    private Constant.BannerSlideLinkType bannerSlideLinkType;
    private Long companyId;
    private Long serviceAdminId;
    /**
     * Primitive int, so an object built with the empty constructor reports order 0 rather than
     * null.
     */
    private int ordinalNumber;
    private Date createdDate;

    /**
     * Copies all nine fields from the entity. The result has the same contents as the all-args
     * constructor given the same values. The assignment order has no effect.
     */
    public BannerImageResponse(BannerImage bannerImage) {
        this.id = bannerImage.getId();
        this.desktopSlideImage = bannerImage.getDesktopSlideImage();
        this.mobileSlideImage = bannerImage.getMobileSlideImage();
        this.companyId = bannerImage.getCompanyId();
        this.serviceAdminId = bannerImage.getServiceAdminId();
        this.ordinalNumber = bannerImage.getOrdinalNumber();
        this.createdDate = bannerImage.getCreatedDate();
        this.bannerSlideLink = bannerImage.getBannerSlideLink();
        this.bannerSlideLinkType = bannerImage.getBannerSlideLinkType();
    }
}
