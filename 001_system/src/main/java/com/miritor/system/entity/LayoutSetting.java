/*
 * Maps one row of the layout_setting table. A row holds a company's display settings for one view
 * page: search-value colours, sidebar and bar colours, more/less and subscription-plan colours,
 * page margins and several integer layout options. Hibernate persists the annotated fields.
 * Jackson maps JSON through the getters and setters, and two of the boolean flags have explicit
 * JSON names.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The dynamic insert skips only null properties. The primitive int and boolean settings are
 * therefore always written with their Java values, and their declared column defaults never take
 * effect for entities saved through this class.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "layout_setting")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class LayoutSetting extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * The viewPage value is 0 on a new instance and is always inserted, because it is a primitive.
     */
    @Column(name = "view_page", nullable = false)
    private int viewPage;

    /**
     * The JSON key "is_full_screen_search" is bound to this field and to its setter. A new
     * instance holds false, and false is what gets inserted, even though the schema default is 1.
     */
    @JsonProperty("is_full_screen_search")
    @Column(name = "is_full_screen_search", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isFullScreenSearch;

    @Column(name = "select_search_value_background")
    private String selectSearchValueBackground;

    @Column(name = "unselect_search_value_background")
    private String unselectSearchValueBackground;

    @Column(name = "select_search_value_text_color")
    private String selectSearchValueTextColor;

    @Column(name = "unselect_search_value_text_color")
    private String unselectSearchValueTextColor;

    @Column(name = "search_value_border_color")
    private String searchValueBorderColor;

    /**
     * The schema default is 1, but a new Java instance holds 0. Because the primitive is always
     * inserted, a row saved without calling the setter gets 0.
     */
    @Column(name = "option_layout_search", nullable = false, columnDefinition = "integer default 1")
    private int optionLayoutSearch;

    @Column(name = "sidebar_background")
    private String sidebarBackground;

    @Column(name = "sidebar_highlight")
    private String sidebarHighlight;

    @Column(name = "sidebar_text")
    private String sidebarText;

    @Column(name = "sidebar_text_highlight")
    private String sidebarTextHighlight;

    @Column(name = "bar_background")
    private String barBackground;

    @Column(name = "bar_text")
    private String barText;

    @Column(name = "status", nullable = false, length = 11)
    private int status;

    @Column(name = "more_less_background")
    private String moreLessBackground;

    @Column(name = "more_less_text_color")
    private String moreLessTextColor;

    /**
     * Carries no JSON annotation, so Jackson names it "showSidebar" from isShowSidebar and
     * setShowSidebar. Like the flag above, it inserts false unless it is set, despite the default
     * of 1.
     */
    @Column(name = "is_show_sidebar", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isShowSidebar;

    @Column(name = "subscription_plan_background")
    private String subscriptionPlanBackground;

    @Column(name = "subscription_plan_text")
    private String subscriptionPlanText;

    /**
     * The pageMarginLeft and pageMarginRight fields are Double wrappers, so each margin can be
     * null. A null margin is left out of the insert.
     */
    @Column(name = "page_margin_left")
    private Double pageMarginLeft;

    @Column(name = "page_margin_right")
    private Double pageMarginRight;

    /**
     * An int field whose generated column is a tinyint, so only small values fit in the database.
     * A new instance holds 0, not the declared default of 1.
     */
    @Column(name = "position_profile_user", columnDefinition = "tinyint(1) default 1")
    private int positionProfileUser;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public int getViewPage() {
        return viewPage;
    }

    /**
     * Jackson on its own would name this getter's property "fullScreenSearch". The annotations on
     * the field and the setter supply the snake_case key.
     */
    public boolean isFullScreenSearch() {
        return isFullScreenSearch;
    }

    public String getSelectSearchValueBackground() {
        return selectSearchValueBackground;
    }

    public String getUnselectSearchValueBackground() {
        return unselectSearchValueBackground;
    }

    public String getSelectSearchValueTextColor() {
        return selectSearchValueTextColor;
    }

    public String getUnselectSearchValueTextColor() {
        return unselectSearchValueTextColor;
    }

    public String getSearchValueBorderColor() {
        return searchValueBorderColor;
    }

    public int getOptionLayoutSearch() {
        return optionLayoutSearch;
    }

    public String getSidebarBackground() {
        return sidebarBackground;
    }

    public String getSidebarHighlight() {
        return sidebarHighlight;
    }

    public String getSidebarText() {
        return sidebarText;
    }

    public String getSidebarTextHighlight() {
        return sidebarTextHighlight;
    }

    public String getBarBackground() {
        return barBackground;
    }

    public String getBarText() {
        return barText;
    }

    public int getStatus() {
        return status;
    }

    public String getMoreLessBackground() {
        return moreLessBackground;
    }

    public String getMoreLessTextColor() {
        return moreLessTextColor;
    }

    public boolean isShowSidebar() {
        return isShowSidebar;
    }

    public String getSubscriptionPlanBackground() {
        return subscriptionPlanBackground;
    }

    public String getSubscriptionPlanText() {
        return subscriptionPlanText;
    }

    public Double getPageMarginLeft() {
        return pageMarginLeft;
    }

    public Double getPageMarginRight() {
        return pageMarginRight;
    }

    public int getPositionProfileUser() {
        return positionProfileUser;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setViewPage(final int viewPage) {
        this.viewPage = viewPage;
    }

    /**
     * Repeats the field's JSON name, so that incoming JSON with "is_full_screen_search" is routed
     * to this setter.
     */
    @JsonProperty(value = "is_full_screen_search")
    public void setFullScreenSearch(final boolean fullScreenSearch) {
        isFullScreenSearch = fullScreenSearch;
    }

    public void setSelectSearchValueBackground(final String selectSearchValueBackground) {
        this.selectSearchValueBackground = selectSearchValueBackground;
    }

    public void setUnselectSearchValueBackground(final String unselectSearchValueBackground) {
        this.unselectSearchValueBackground = unselectSearchValueBackground;
    }

    public void setSelectSearchValueTextColor(final String selectSearchValueTextColor) {
        this.selectSearchValueTextColor = selectSearchValueTextColor;
    }

    public void setUnselectSearchValueTextColor(final String unselectSearchValueTextColor) {
        this.unselectSearchValueTextColor = unselectSearchValueTextColor;
    }

    public void setSearchValueBorderColor(final String searchValueBorderColor) {
        this.searchValueBorderColor = searchValueBorderColor;
    }

    public void setOptionLayoutSearch(final int optionLayoutSearch) {
        this.optionLayoutSearch = optionLayoutSearch;
    }

    public void setSidebarBackground(final String sidebarBackground) {
        this.sidebarBackground = sidebarBackground;
    }

    public void setSidebarHighlight(final String sidebarHighlight) {
        this.sidebarHighlight = sidebarHighlight;
    }

    public void setSidebarText(final String sidebarText) {
        this.sidebarText = sidebarText;
    }

    public void setSidebarTextHighlight(final String sidebarTextHighlight) {
        this.sidebarTextHighlight = sidebarTextHighlight;
    }

    public void setBarBackground(final String barBackground) {
        this.barBackground = barBackground;
    }

    public void setBarText(final String barText) {
        this.barText = barText;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setMoreLessBackground(final String moreLessBackground) {
        this.moreLessBackground = moreLessBackground;
    }

    public void setMoreLessTextColor(final String moreLessTextColor) {
        this.moreLessTextColor = moreLessTextColor;
    }

    /**
     * The setter drops the "is" prefix, which matches the getter and gives the JSON property
     * "showSidebar".
     */
    public void setShowSidebar(final boolean showSidebar) {
        isShowSidebar = showSidebar;
    }

    public void setSubscriptionPlanBackground(final String subscriptionPlanBackground) {
        this.subscriptionPlanBackground = subscriptionPlanBackground;
    }

    public void setSubscriptionPlanText(final String subscriptionPlanText) {
        this.subscriptionPlanText = subscriptionPlanText;
    }

    public void setPageMarginLeft(final Double pageMarginLeft) {
        this.pageMarginLeft = pageMarginLeft;
    }

    public void setPageMarginRight(final Double pageMarginRight) {
        this.pageMarginRight = pageMarginRight;
    }

    public void setPositionProfileUser(final int positionProfileUser) {
        this.positionProfileUser = positionProfileUser;
    }
}
