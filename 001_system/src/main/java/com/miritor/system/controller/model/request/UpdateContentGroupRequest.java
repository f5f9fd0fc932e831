/*
 * Carries the fields a client may send to change a content group: a name, grid size, several
 * on/off flags, time windows, counts, a position and a load action type. Every field is a wrapper
 * or reference type, so a key left out of the JSON body stays null. The size, min and max
 * constraints then pass, since Bean Validation treats null as valid for them. Jackson fills the
 * object through the no-argument constructor and the setters, while the all-argument constructor
 * serves code that builds it directly.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.util.Constant;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

@Setter
@Getter
public class UpdateContentGroupRequest {

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;

    /**
     * Accepted rows run from 1 to 10 inclusive, so 0 or 11 fails validation and null passes.
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 10, message = "{fieldName} max is {value}")
    private Integer rows;

    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 20, message = "{fieldName} max is {value}")
    private Integer itemSize;

    private Boolean isShow;

    private Boolean isOverLay;

    private Boolean isWrapLine;

    /**
     * Pins this field's JSON key to is_enable_watermark, whatever naming the other fields get.
     */
    @JsonProperty(value = "is_enable_watermark")
    private Boolean isEnableWatermark;

    @Max(value = 99, message = "Maximum length of {fieldName} is {max} characters")
    @Min(value = 1, message = "Maximum length of {fieldName} is {max} characters")
    private Integer periodForNewContent;

    @Max(value = 50, message = "Maximum length of {fieldName} is {max} characters")
    @Min(value = 1, message = "Maximum length of {fieldName} is {max} characters")
    private Integer numberOfContentsToDisplay;

    @Max(value = 99, message = "Maximum length of {fieldName} is {max} characters")
    @Min(value = 1, message = "Maximum length of {fieldName} is {max} characters")
    private Integer periodToMeasurePopularity;

    @Min(value = 0, message = "Maximum length of {fieldName} is {max} characters")
    private Integer ordinalNumber;

    private Constant.LoadContentActionType loadContentActionType;

    /**
     * Arguments follow field declaration order, so swapping two Integer or Boolean arguments still
     * compiles but fills the wrong fields.
     */
    public UpdateContentGroupRequest(String name, Integer rows, Integer itemSize, Boolean isShow, Boolean isOverLay, Boolean isWrapLine, Boolean isEnableWatermark, Integer periodForNewContent, Integer numberOfContentsToDisplay, Integer periodToMeasurePopularity, Integer ordinalNumber, Constant.LoadContentActionType loadContentActionType) {
        this.name = name;
        this.rows = rows;
        this.itemSize = itemSize;
        this.isShow = isShow;
        this.isOverLay = isOverLay;
        this.isWrapLine = isWrapLine;
        this.isEnableWatermark = isEnableWatermark;
        this.periodForNewContent = periodForNewContent;
        this.numberOfContentsToDisplay = numberOfContentsToDisplay;
        this.periodToMeasurePopularity = periodToMeasurePopularity;
        this.ordinalNumber = ordinalNumber;
        this.loadContentActionType = loadContentActionType;
    }

    public UpdateContentGroupRequest() {
    }

}
