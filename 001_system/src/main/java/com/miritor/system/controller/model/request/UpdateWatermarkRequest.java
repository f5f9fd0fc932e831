/*
 * Carries watermark settings for an update: text, font size, position, colour and an on/off flag.
 * Only fontSize and color are constrained, and both accept null.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class UpdateWatermarkRequest {
    private String watermarkContent;
    /**
     * The range is inclusive: 50 and 98 pass, while 49 and 99 fail.
     */
    @Max(value = 98, message = "{fieldName} default is {value}")
    @Min(value = 50, message = "{fieldName} default is {value}")
    private Integer fontSize;
    private String position;
    private Integer defaultWatermark;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;
    /**
     * Pins the JSON key to this snake-case name instead of the one Jackson would derive from the
     * getter.
     */
    @JsonProperty("is_enable_watermark")
    private Boolean isEnableWatermark;
}
