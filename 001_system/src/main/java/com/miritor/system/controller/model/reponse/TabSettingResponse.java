/*
 * Returns a company's tab styling to API callers: active and inactive colors, font size, status
 * and timestamps. It also returns two button lists. The entity constructor copies styling columns
 * from a TabSetting and attaches the RelativeButton entities and ButtonResponse objects the caller
 * has already loaded. The two timestamps are written to JSON as formatted text rather than as
 * numbers. A no-argument constructor and an all-arguments constructor allow field-by-field
 * assembly instead.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.entity.TabSetting;

import java.util.Date;
import java.util.List;

public class TabSettingResponse {

    private Long id;
    private Long companyId;
    private int status;
    private String color;
    /**
     * Boxed Integer, so a tab setting with no font size stored passes null straight through to the
     * response.
     */
    private Integer fontSize;
    private String backgroundColor;
    private String colorInactive;
    private String backgroundColorInactive;
    /**
     * Jackson writes the date as text such as 2020/01/02 03:04:05 instead of epoch milliseconds.
     * The annotation gives no time zone, so the mapper's configured zone decides the printed hour.
     * updatedDate below uses the same format.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;
    /**
     * Holds RelativeButton entity objects directly, so their fields are serialized as the entity
     * defines them, unlike the separately built ButtonResponse list below.
     */
    private List<RelativeButton> relativeButtons;
    private List<ButtonResponse> buttons;

    /**
     * Copies each styling field and both dates from the entity, then stores the two button lists
     * by reference without copying or checking them. A null tabSetting throws
     * NullPointerException, while null lists are kept as null.
     */
    public TabSettingResponse(TabSetting tabSetting, List<RelativeButton> relativeButtons, List<ButtonResponse> buttons) {
        this.id = tabSetting.getId();
        this.companyId = tabSetting.getCompanyId();
        this.status = tabSetting.getStatus();
        this.color = tabSetting.getColor();
        this.backgroundColor = tabSetting.getBackgroundColor();
        this.fontSize = tabSetting.getFontSize();
        this.colorInactive = tabSetting.getColorInactive();
        this.backgroundColorInactive = tabSetting.getBackgroundColorInactive();
        this.createdDate = tabSetting.getCreatedDate();
        this.updatedDate = tabSetting.getUpdatedDate();
        this.relativeButtons = relativeButtons;
        this.buttons = buttons;
    }

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public int getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getColorInactive() {
        return colorInactive;
    }

    public String getBackgroundColorInactive() {
        return backgroundColorInactive;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public List<RelativeButton> getRelativeButtons() {
        return relativeButtons;
    }

    public List<ButtonResponse> getButtons() {
        return buttons;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColorInactive(final String colorInactive) {
        this.colorInactive = colorInactive;
    }

    public void setBackgroundColorInactive(final String backgroundColorInactive) {
        this.backgroundColorInactive = backgroundColorInactive;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(final Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setRelativeButtons(final List<RelativeButton> relativeButtons) {
        this.relativeButtons = relativeButtons;
    }

    public void setButtons(final List<ButtonResponse> buttons) {
        this.buttons = buttons;
    }

    public TabSettingResponse() {
    }

    /**
     * Assigns each argument directly, with no defaults, so a null fontSize or list passed in stays
     * null in the response.
     */
    public TabSettingResponse(final Long id, final Long companyId, final int status, final String color,
        final Integer fontSize, final String backgroundColor, final String colorInactive,
        final String backgroundColorInactive, final Date createdDate, final Date updatedDate,
        final List<RelativeButton> relativeButtons, final List<ButtonResponse> buttons) {
        this.id = id;
        this.companyId = companyId;
        this.status = status;
        this.color = color;
        this.fontSize = fontSize;
        this.backgroundColor = backgroundColor;
        this.colorInactive = colorInactive;
        this.backgroundColorInactive = backgroundColorInactive;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.relativeButtons = relativeButtons;
        this.buttons = buttons;
    }
}
