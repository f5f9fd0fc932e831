/*
 * Builds and persists button entities: it creates a styled Button, creates a RelativeButton linked
 * to setting ids, and applies partial updates to an existing RelativeButton. Each method fills in
 * the entity, saves it through its service and returns that same instance. Both create methods
 * mark the new record as active.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateRelativeButtonRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.relative_button.RelativeButtonService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonHelper {
    @Autowired
    ButtonService  buttonService;
    @Autowired
    RelativeButtonService relativeButtonService;
    /**
     * Applies only the fields the request supplies. A new button id must match a Button owned by
     * the caller's company and the given service admin, or the update stops before anything is
     * saved.
     */
    public RelativeButton updateButton(UpdateRelativeButtonRequest updateRelativeButton, RelativeButton relativeButton, AuthUser authUser, Long serviceAdminId){
        // The database lookup runs only when the id actually changes. The stored button id is
        // compared with equals, so it must be non-null here.
        if(updateRelativeButton.getButtonId() != null && !relativeButton.getButtonId().equals(updateRelativeButton.getButtonId())){
            Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(updateRelativeButton.getButtonId(), authUser.getCompanyId(), serviceAdminId);
            ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
            relativeButton.setButtonId(updateRelativeButton.getButtonId());
        }
        if(updateRelativeButton.getActionType() != null){
            // Validates the action type before it is stored
            Constant.ActionType.getEnum(updateRelativeButton.getActionType());
            relativeButton.setActionType(updateRelativeButton.getActionType());
        }
        // A blank or whitespace-only label keeps the existing one; for example "  Buy " is stored
        // as "Buy".
        if(updateRelativeButton.getLabel() != null && !updateRelativeButton.getLabel().trim().isEmpty()) relativeButton.setLabel(updateRelativeButton.getLabel().trim());
        // The record is saved even when the request changed nothing.
        relativeButtonService.saveAndUpdate(relativeButton);
        return relativeButton;
    }

    /**
     * Null style arguments leave those fields at the entity's defaults. Colors and icon are
     * trimmed, but the name is stored as given. A blank icon is skipped rather than stored.
     */
    public Button createButton(Long companyId, long serviceAdminId, String name, String backgroundColor, String borderColor, String color, String hoverBackgroundColor, String hoverColor, String hoverBorderColor, Integer height, Integer width, String icon, Boolean isShowIcon){
        Button button = new Button();
        button.setCompanyId(companyId);
        button.setServiceAdminId(serviceAdminId);
        button.setStatus(Constant.Status.ACTIVE.getValue());
        button.setName(name);
        if(backgroundColor != null) button.setBackgroundColor(backgroundColor.trim());
        if(borderColor != null) button.setBorderColor(borderColor.trim());
        if(color != null) button.setColor(color.trim());
        if(hoverBackgroundColor != null) button.setHoverBackgroundColor(hoverBackgroundColor.trim());
        if(hoverColor != null) button.setHoverColor(hoverColor.trim());
        if(hoverBorderColor != null) button.setHoverBorderColor(hoverBorderColor.trim());
        if(height != null) button.setHeight(height);
        if(width != null) button.setWidth(width);
        if(icon != null && !icon.trim().isEmpty()) button.setIcon(icon.trim());
        if(isShowIcon != null) button.setShowIcon(isShowIcon);
        buttonService.saveAndUpdate(button);
        return button;
    }

    /**
     * Copies every argument as given, including null ids or label, and does not validate the
     * action type or the referenced ids.
     */
    public RelativeButton createRelativeButton(int actionType, Long buttonId, Long searchResultSettingId, Long contentSearchResultSettingId, Long tabSettingId, String label, Long companyId, long serviceAdminId){
        RelativeButton relativeButton = new RelativeButton();
        relativeButton.setActionType(actionType);
        relativeButton.setButtonId(buttonId);
        relativeButton.setSearchResultSettingId(searchResultSettingId);
        relativeButton.setContentSearchResultSettingId(contentSearchResultSettingId);
        relativeButton.setTabSettingId(tabSettingId);
        relativeButton.setLabel(label);
        relativeButton.setCompanyId(companyId);
        relativeButton.setServiceAdminId(serviceAdminId);
        relativeButton.setStatus(Constant.Status.ACTIVE.getValue());
        relativeButtonService.saveAndUpdate(relativeButton);
        return relativeButton;
    }
}
