/*
 * Builds a banner view from a Banner entity and fills only the content fields that the banner's
 * type uses. Size, height and visibility are copied for every type. The list of slide images is
 * left for the caller to set.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Banner;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BannerResponse {
    private Long id;
    private Long companyId;
    private int typeBanner;
    private String link;
    private String backgroundColor;
    private String textColor;
    private String message;
    private String image;
    private int fontSize;
    private int heightBanner;
    private Integer mobileBannerHeight;
    private Double slideSpeed;
    /**
     * Lombok names the accessors for this boolean isShow() and setShow().
     */
    private boolean isShow;
    /**
     * Not filled by the entity constructor, so it stays null until set.
     */
    private List<BannerImageResponse> bannerImageResponseList;


    public BannerResponse(Banner banner) {
        id = banner.getId();
        companyId = banner.getCompanyId();
        typeBanner = banner.getTypeBanner();
        // An image banner gets only image and link, so message, colours and slideSpeed remain
        // null.
        if (banner.getTypeBanner() == Constant.TypeBanner.IMAGE.getValue()) {
            this.image = banner.getImage();
            this.link = banner.getLink();
        } else if (banner.getTypeBanner() == Constant.TypeBanner.MESSAGE.getValue()) {
            this.message = banner.getMessage();
            backgroundColor = banner.getBackgroundColor();
            textColor = banner.getTextColor();
            this.link = banner.getLink();
        } else if (banner.getTypeBanner() == Constant.TypeBanner.SLIDE.getValue()) {
            this.slideSpeed = banner.getSlideSpeed();
        }

        // These run after the type branches, whatever the type.
        fontSize = banner.getFontSize();
        heightBanner = banner.getHeightBanner();
        mobileBannerHeight = banner.getMobileBannerHeight();
        isShow = banner.isShow();
    }
}
