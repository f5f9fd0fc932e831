/*
 * Carries the settings for a banner: visibility, colours, text, link, image, sizes, slide speed
 * and slide link. Numeric and length limits apply only to non-null values, since Bean Validation
 * treats null as passing @Min, @Max and @Size.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.util.Constant;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class UpdateBannerRequest {
    /**
     * Binds the JSON key is_show to this field instead of a name derived from the field.
     */
    @JsonProperty("is_show")
    private Boolean isShow;
    private String backgroundColor;
    private String textColor;
    private String message;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String link;
    private String image;
    private Integer typeBanner;
    /**
     * Font size must lie from 1 to 64 inclusive, so 0 or 65 fails.
     */
    @Min(value = 1, message = "Maximum length of {fieldName} is {max} characters")
    @Max(value = 64, message = "Maximum length of {fieldName} is {max} characters")
    private Integer fontSize;
    /**
     * Height must lie from 40 to 350 inclusive; for example 39 fails and 350 passes.
     */
    @Min(value = 40, message = "Maximum length of {fieldName} is {max} characters")
    @Max(value = 350, message = "Maximum length of {fieldName} is {max} characters")
    private Integer heightBanner;
    private Integer mobileBannerHeight;
    private Long bannerImageId;
    /**
     * Slide speed ranges from 0 to 3600 inclusive, compared as a double, so 3600.5 fails.
     */
    @Min(value = 0, message = "{fieldName} min is {value}")
    @Max(value = 3600, message = "{fieldName} max is {value}")
    private Double slideSpeed;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String bannerSlideLink;
    private Constant.BannerSlideLinkType bannerSlideLinkType;

    /**
     * Sets all fourteen fields in declaration order, alongside the Lombok no-argument constructor.
     */
    public UpdateBannerRequest(Boolean isShow, String backgroundColor, String textColor, String message, String link, String image, Integer typeBanner, Integer fontSize, Integer heightBanner, Integer mobileBannerHeight, Long bannerImageId, Double slideSpeed, String bannerSlideLink, Constant.BannerSlideLinkType bannerSlideLinkType) {
        this.isShow = isShow;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.message = message;
        this.link = link;
        this.image = image;
        this.typeBanner = typeBanner;
        this.fontSize = fontSize;
        this.heightBanner = heightBanner;
        this.mobileBannerHeight = mobileBannerHeight;
        this.bannerImageId = bannerImageId;
        this.slideSpeed = slideSpeed;
        this.bannerSlideLink = bannerSlideLink;
        this.bannerSlideLinkType = bannerSlideLinkType;
    }
}
