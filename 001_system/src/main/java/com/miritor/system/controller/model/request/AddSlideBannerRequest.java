/*
 * Request body for a slide banner: an optional link of up to 255 characters and a link type from
 * the Constant enum.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.util.Constant;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AddSlideBannerRequest {

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String bannerSlideLink;

    /**
     * JSON must name one of the BannerSlideLinkType constants, or be absent and leave this null.
     */
    private Constant.BannerSlideLinkType bannerSlideLinkType;
}
