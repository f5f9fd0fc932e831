/*
 * Carries styling and behaviour settings for the search result view: colours as strings of at most
 * 64 characters, non-negative sizes and positions, two enum choices, a series parameter and two
 * visibility flags. The numeric constraints reject only negatives, and nulls pass every check
 * here.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.ButtonFavouritePosition;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateContentSearchResultSettingRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String backgroundColor;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String borderColor;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer width;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer height;

    /**
     * Only a lower bound of 0 is set, so 0 passes, -1 fails and there is no upper limit.
     */
    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer buttonPosition;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    @Min(value = 0, message = "{fieldName} default is {value}")
    private Integer fontSize;

    private ContentLayoutDetailType contentLayoutDetail;

    private ButtonFavouritePosition buttonFavouritePosition;

    /**
     * Carries no constraint, so any Integer is accepted, including negatives or null.
     */
    private Integer paramSeriesContent;

    private Boolean isShowSidebar;

    private Boolean isShowPopup;
}
