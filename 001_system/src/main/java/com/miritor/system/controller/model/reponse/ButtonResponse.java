package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.Button;
import com.miritor.system.entity.RelativeButton;

import lombok.Getter;
import lombok.Setter;

/**
 * A button as placed by one RelativeButton: the button's style plus the placement's id, label
 * and action.
 */
@Getter
@Setter
public class ButtonResponse {
    private Long id;
    private Long companyId;
    private Long serviceAdminId;
    private int status;
    private String name;
    private String borderColor;
    private String color;
    private String backgroundColor;
    private String hoverBorderColor;
    private String hoverColor;
    private String hoverBackgroundColor;
    private Integer height;
    private Integer width;
    private String icon;
    private boolean isShowIcon;
    private Long relativeButtonId;
    private String label;
    private Integer actionType;

    public ButtonResponse(Button button, RelativeButton relativeButton) {
        this.id = button.getId();
        this.companyId = button.getCompanyId();
        this.serviceAdminId = button.getServiceAdminId();
        this.status = button.getStatus();
        this.name = button.getName();
        this.borderColor = button.getBorderColor();
        this.color = button.getColor();
        this.backgroundColor = button.getBackgroundColor();
        this.hoverBorderColor = button.getHoverBorderColor();
        this.hoverColor = button.getHoverColor();
        this.hoverBackgroundColor = button.getHoverBackgroundColor();
        this.height = button.getHeight();
        this.width = button.getWidth();
        this.icon = button.getIcon();
        this.isShowIcon = button.isShowIcon();
        this.relativeButtonId = relativeButton.getId();
        this.label = relativeButton.getLabel();
        this.actionType = relativeButton.getActionType();
    }
}
