/*
 * Copies a stored layout setting into a response body, one field per entity accessor, through the
 * mapping constructor. It carries colours, page margins, view page, and the sidebar, bar,
 * subscription-plan and more/less options. The Lombok no-args and all-args constructors build the
 * object directly instead.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.entity.LayoutSetting;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LayoutSettingResponse {

    private String selectSearchValueBackground;
    private String unselectSearchValueBackground;
    private String selectSearchValueTextColor;
    private String unselectSearchValueTextColor;
    private String searchValueBorderColor;
    /**
     * Boxed Double, so margins can be carried as null, while the int and boolean fields fall back
     * to 0 and false when left unset.
     */
    private Double pageMarginLeft;
    private Double pageMarginRight;
    private int viewPage;
    private String sidebarBackground;
    private String sidebarHighlight;
    private String sidebarText;
    private String sidebarTextHighlight;
    private String barBackground;
    private String barText;
    private String subscriptionPlanBackground;
    private String subscriptionPlanText;
    private String moreLessBackground;
    private String moreLessTextColor;
    /**
     * For a boolean field with an is prefix, Lombok generates isShowSidebar() and
     * setShowSidebar(), so Jackson names the property without the prefix. isFullScreenSearch
     * avoids this through its explicit JSON name.
     */
    private boolean isShowSidebar;
    private int positionProfileUser;

    /**
     * Fixes the JSON key to this snake-case name, whatever naming the other fields get on output.
     */
    @JsonProperty(value = "is_full_screen_search")
    private boolean isFullScreenSearch;

    /**
     * Each field is copied one to one from the entity. A field added to this class also needs its
     * copy line here, or it keeps its default in responses built this way.
     */
    public LayoutSettingResponse(LayoutSetting layoutSetting) {
        this.selectSearchValueBackground = layoutSetting.getSelectSearchValueBackground();
        this.unselectSearchValueBackground = layoutSetting.getUnselectSearchValueBackground();
        this.selectSearchValueTextColor = layoutSetting.getSelectSearchValueTextColor();
        this.unselectSearchValueTextColor = layoutSetting.getUnselectSearchValueTextColor();
        this.searchValueBorderColor = layoutSetting.getSearchValueBorderColor();
        this.pageMarginLeft = layoutSetting.getPageMarginLeft();
        this.pageMarginRight = layoutSetting.getPageMarginRight();
        this.viewPage = layoutSetting.getViewPage();
        this.sidebarBackground = layoutSetting.getSidebarBackground();
        this.sidebarHighlight = layoutSetting.getSidebarHighlight();
        this.sidebarText = layoutSetting.getSidebarText();
        this.sidebarTextHighlight = layoutSetting.getSidebarTextHighlight();
        this.barBackground = layoutSetting.getBarBackground();
        this.barText = layoutSetting.getBarText();
        this.subscriptionPlanText = layoutSetting.getSubscriptionPlanText();
        this.subscriptionPlanBackground = layoutSetting.getSubscriptionPlanBackground();
        this.moreLessBackground = layoutSetting.getMoreLessBackground();
        this.moreLessTextColor = layoutSetting.getMoreLessTextColor();
        this.isShowSidebar = layoutSetting.isShowSidebar();
        this.positionProfileUser = layoutSetting.getPositionProfileUser();
        this.isFullScreenSearch = layoutSetting.isFullScreenSearch();
    }
}
