/*
 * Combines a Footer's display settings with its Link list into one response object. The mapping
 * constructor copies the footer's fields, and Lombok supplies the accessors and other
 * constructors.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Footer;
import com.miritor.system.entity.Link;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * FooterLinkResponse class
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class FooterLinkResponse {
    private Long id;
    private Long companyId;
    private int status;
    private String color;
    private String copyRight;
    private String backgroundImage;
    private String backgroundColor;
    private Integer fontSize;
    private Integer positionInternal;
    private Integer positionExternal;
    private Constant.HorizontalLinkPosition horizontalLinkPosition;
    /**
     * This field has no access modifier, so it is package-private, but Lombok still generates its
     * getter and setter.
     */
    List<Link> links;

    /**
     * Requires a non-null footer; its values are copied field by field.
     */
    public FooterLinkResponse(Footer footer, List<Link> links){
        this.id = footer.getId();
        this.companyId = footer.getCompanyId();
        this.status = footer.getStatus();
        this.color = footer.getColor();
        this.copyRight = footer.getCopyRight();
        this.backgroundColor = footer.getBackgroundColor();
        this.backgroundImage = footer.getBackgroundImage();
        this.fontSize = footer.getFontSize();
        this.positionExternal = footer.getPositionExternal();
        this.positionInternal = footer.getPositionInternal();
        this.horizontalLinkPosition = footer.getHorizontalLinkPosition();
        // Stores the caller's list reference itself, so later changes to that list show up in this
        // response.
        this.links = links;
    }
}
