/*
 * Shapes a company's content search-result display setting for JSON. The three-argument
 * constructor copies the scalar and enum values of a ContentSearchResultSetting entity and
 * attaches the relative-button and button lists the caller has already loaded. Lombok adds
 * accessors and empty and all-field constructors, and the all-field one takes its arguments in
 * field declaration order, so reordering fields changes its signature.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.common.enumManage.ButtonFavouritePosition;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.RelativeButton;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ContentSearchResultSettingResponse {

    private Long id;
    private Long companyId;
    private int status;
    private String borderColor;
    private String backgroundColor;
    /**
     * Boxed and therefore nullable, unlike the primitive status field above.
     */
    private Integer width;
    private Integer height;
    private Integer buttonPosition;
    private String color;
    private Integer fontSize;
    /**
     * Both dates are written as text in this pattern, using the mapper's configured time zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;
    private List<RelativeButton> relativeButtons;
    private List<ButtonResponse> buttons;
    private ContentLayoutDetailType contentLayoutDetail;
    /**
     * Lombok names the getters of this flag and isShowPopUp after the field itself, so Jackson
     * derives their JSON keys from those getters.
     */
    private boolean isShowSidebar;
    private int paramSeriesContent;
    private ButtonFavouritePosition buttonFavouritePosition;
    private boolean isShowPopUp;

    /**
     * Both lists are stored by reference rather than copied, so later changes the caller makes to
     * them appear in the response; a null setting throws NullPointerException.
     */
    public ContentSearchResultSettingResponse(ContentSearchResultSetting contentsearchResultSetting,
                                              List<RelativeButton> relativeButtons, List<ButtonResponse> buttons) {
        id = contentsearchResultSetting.getId();
        companyId = contentsearchResultSetting.getCompanyId();
        status = contentsearchResultSetting.getStatus();
        borderColor = contentsearchResultSetting.getBorderColor();
        backgroundColor = contentsearchResultSetting.getBackgroundColor();
        width = contentsearchResultSetting.getWidth();
        height = contentsearchResultSetting.getHeight();
        buttonPosition = contentsearchResultSetting.getButtonPosition();
        color = contentsearchResultSetting.getColor();
        fontSize = contentsearchResultSetting.getFontSize();
        createdDate = contentsearchResultSetting.getCreatedDate();
        updatedDate = contentsearchResultSetting.getUpdatedDate();
        this.relativeButtons = relativeButtons;
        this.buttons = buttons;
        contentLayoutDetail = contentsearchResultSetting.getContentLayoutDetail();
        isShowSidebar = contentsearchResultSetting.isShowSidebar();
        paramSeriesContent = contentsearchResultSetting.getParamSeriesContent();
        buttonFavouritePosition = contentsearchResultSetting.getButtonFavouritePosition();
        isShowPopUp = contentsearchResultSetting.isShowPopUp();
    }
}
