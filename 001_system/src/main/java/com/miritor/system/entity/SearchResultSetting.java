/*
 * Maps a row of the search_result_Setting table, which holds how search results are shown for a
 * company and service admin. It covers paging position and type, how many results to display,
 * which content fields to sort by, and colours, size and font size. Primitive int fields are
 * always written, while null Integer and String styling fields are left out of the INSERT under
 * dynamic insert. The paging type uses the SearchResultPagingType enum nested in Constant.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.util.Constant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The table name contains an upper-case S, so whether it matches an existing table depends on the
 * database's rules for identifier case.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "search_result_Setting")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class SearchResultSetting extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * pagingPosition and displaySearchResults are primitives, so an unset value is stored as 0.
     */
    @Column(name = "paging_position", nullable = false)
    private int pagingPosition;

    /**
     * This field is an object, so when it is null, dynamic insert leaves the column out and the
     * SCROLL default fills it if the schema was generated from this mapping. The entity keeps null
     * in memory until the row is reloaded. Values are stored by constant name.
     */
    @Column(name = "search_result_paging_type", columnDefinition = "varchar(250) default 'SCROLL' ")
    @Enumerated(EnumType.STRING)
    private Constant.SearchResultPagingType searchResultPagingType;

    @Column(name = "display_search_results", nullable = false)
    private int displaySearchResults;

    /**
     * sortedContentFields is a single string, so callers decide how several fields are packed into
     * it.
     */
    @Column(name = "sorted_content_fields")
    private String sortedContentFields;

    @Column(name = "border_color")
    private String borderColor;

    @Column(name = "background_color")
    private String backgroundColor;

    /**
     * The styling values are boxed so that null means unset. With dynamic insert, a null width,
     * for example, is not written at all.
     */
    @Column(name = "width")
    private Integer width;

    @Column(name = "height")
    private Integer height;

    @Column(name = "color")
    private String color;

    @Column(name = "font_size")
    private Integer fontSize;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public int getPagingPosition() {
        return pagingPosition;
    }

    public Constant.SearchResultPagingType getSearchResultPagingType() {
        return searchResultPagingType;
    }

    public int getDisplaySearchResults() {
        return displaySearchResults;
    }

    public String getSortedContentFields() {
        return sortedContentFields;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getColor() {
        return color;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setPagingPosition(int pagingPosition) {
        this.pagingPosition = pagingPosition;
    }

    public void setSearchResultPagingType(Constant.SearchResultPagingType searchResultPagingType) {
        this.searchResultPagingType = searchResultPagingType;
    }

    public void setDisplaySearchResults(int displaySearchResults) {
        this.displaySearchResults = displaySearchResults;
    }

    public void setSortedContentFields(String sortedContentFields) {
        this.sortedContentFields = sortedContentFields;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
}
