/*
 * Response shape for a content group, built in one of two ways. The brief form carries only id,
 * name and type. The full form copies the ContentGroup's display settings and adds two flags
 * supplied by the caller. Lombok generates getters, setters, a no-arg constructor and an all-args
 * constructor over the private fields, and JsonProperty gives the boolean flags snake_case JSON
 * names.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ContentGroup;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ContentGroupResponse {
    Long id;
    String name;
    Long companyId;
    String beContentGroupId;
    String beNPTagDataId;
    boolean isDefault;
    int numRow;
    int itemSize;

    @JsonProperty("is_show")
    boolean isShow;
    int type;
    @JsonProperty("is_wrap_line")
    boolean isWrapLine;

    @JsonProperty("is_over_lay")
    boolean isOverLay;
    /**
     * Boxed Integer, copied as-is, so it stays null when the ContentGroup's value is null.
     */
    Integer periodForNewContent;
    Integer numberOfContentsToDisplay;
    Integer periodToMeasurePopularity;

    @JsonProperty("is_enable_watermark")
    boolean isEnableWatermark;
    int ordinalNumber;
    String refCode;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_subscription_plan")
    boolean isSubscriptionPlan;

    /**
     * Boxed Boolean, so unlike the primitive flags it can be null; it is taken from the
     * constructor argument, not from the ContentGroup.
     */
    @JsonProperty("is_registered")
    Boolean isRegistered;

    /**
     * Filled only by the full constructor; it stays null in the brief form.
     */
    Constant.LoadContentActionType loadContentActionType;

    /**
     * Brief form: companyId, refCode and the other object fields stay null, and the primitive
     * fields default to false or 0.
     */
    public ContentGroupResponse(ContentGroup contentGroup) {
        this.id = contentGroup.getId();
        this.name = contentGroup.getName();
        this.type = contentGroup.getType();
    }

    /**
     * The contentGroup argument must be non-null. The subscription and registration flags come
     * from the caller, because the ContentGroup does not supply them here.
     */
    public ContentGroupResponse(ContentGroup contentGroup, boolean isSubscriptionPlan, Boolean isRegistered) {
        this.id = contentGroup.getId();
        this.name = contentGroup.getName();
        this.companyId = contentGroup.getCompanyId();
        this.beContentGroupId = contentGroup.getBeContentGroupId();
        this.beNPTagDataId = contentGroup.getBeNPTagDataId();
        this.isDefault = contentGroup.isDefault();
        this.numRow = contentGroup.getNumRow();
        this.itemSize = contentGroup.getItemSize();
        this.isShow = contentGroup.isShow();
        this.type = contentGroup.getType();
        this.isWrapLine = contentGroup.isWrapLine();
        this.isOverLay = contentGroup.isOverLay();
        this.periodForNewContent = contentGroup.getPeriodForNewContent();
        this.numberOfContentsToDisplay = contentGroup.getNumberOfContentsToDisplay();
        this.periodToMeasurePopularity = contentGroup.getPeriodToMeasurePopularity();
        this.isEnableWatermark = contentGroup.isEnableWatermark();
        this.ordinalNumber = contentGroup.getOrdinalNumber();
        this.refCode = contentGroup.getRefCode();

        this.isSubscriptionPlan = isSubscriptionPlan;
        this.isRegistered = isRegistered;
        this.loadContentActionType = contentGroup.getLoadContentActionType();
    }
}
