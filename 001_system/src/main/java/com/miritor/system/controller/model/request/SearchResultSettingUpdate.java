package com.miritor.system.controller.model.request;

import com.miritor.system.common.util.Constant;

import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * SearchResultSettingUpdate model class.
 */
public class SearchResultSettingUpdate {
    /**
     * Boxed, unlike the primitive fields in SearchResultRequest, so null marks a value that was
     * left out rather than 0.
     */
    private Integer displaySearchResult;
    private Integer pagingPosition;
    /**
     * A null value stays null; nothing here requires a paging type.
     */
    private Constant.SearchResultPagingType searchResultPagingType;
    /**
     * Unconstrained. Null, empty and duplicate entries pass, and list order is kept as given.
     */
    private List<Integer> sortedContentFields;
    /**
     * Neither colour has a length or format check, unlike color.
     */
    private String borderColor;
    private String backgroundColor;

    /**
     * Null passes, since Min ignores null. 0 and negatives fail. The message text says "default",
     * but {value} resolves to the lower bound, 1.
     */
    @Min(value = 1L, message = "{fieldName} default is {value}")
    private Integer width;

    /**
     * Same rule as width: null passes, and any value below 1 fails.
     */
    @Min(value = 1L, message = "{fieldName} default is {value}")
    private Integer height;

    /**
     * Null passes, and so does any string of up to 64 chars. No format is checked.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String color;

    /**
     * Zero is allowed here, unlike width and height. -1 fails and null passes.
     */
    @Min(value = 0L, message = "{fieldName} default is {value}")
    private Integer fontSize;

    /**
     * Get display search result.
     *
     * @return
     */
    public Integer getDisplaySearchResult() {
        return displaySearchResult;
    }

    /**
     * Get paging position.
     *
     * @return
     */
    public Integer getPagingPosition() {
        return pagingPosition;
    }

    /**
     * Get search result paging.
     *
     * @return
     */
    public Constant.SearchResultPagingType getSearchResultPagingType() {
        return searchResultPagingType;
    }

    /**
     * Get sorted content fields.
     *
     * @return
     */
    public List<Integer> getSortedContentFields() {
        return sortedContentFields;
    }

    /**
     * Get border color.
     *
     * @return
     */
    public String getBorderColor() {
        return borderColor;
    }

    /**
     * Get background color.
     *
     * @return
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Get width.
     *
     * @return
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Get height.
     *
     * @return
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * Get color.
     *
     * @return
     */
    public String getColor() {
        return color;
    }

    /**
     * Get font size.
     *
     * @return
     */
    public Integer getFontSize() {
        return fontSize;
    }

    /**
     * Set display search result.
     *
     * @param displaySearchResult
     */
    public void setDisplaySearchResult(final Integer displaySearchResult) {
        this.displaySearchResult = displaySearchResult;
    }

    /**
     * Set pagingPosition.
     *
     * @param pagingPosition
     */
    public void setPagingPosition(final Integer pagingPosition) {
        this.pagingPosition = pagingPosition;
    }

    /**
     * Set search result paging type.
     *
     * @param searchResultPagingType
     */
    public void setSearchResultPagingType(final Constant.SearchResultPagingType searchResultPagingType) {
        this.searchResultPagingType = searchResultPagingType;
    }

    /**
     * Set sorted content fields.
     *
     * @param sortedContentFields
     */
    public void setSortedContentFields(final List<Integer> sortedContentFields) {
        this.sortedContentFields = sortedContentFields;
    }

    /**
     * Set border color.
     *
     * @param borderColor
     */
    public void setBorderColor(final String borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Set backgroundColor.
     *
     * @param backgroundColor
     */
    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Set width.
     *
     * @param width
     */
    public void setWidth(final Integer width) {
        this.width = width;
    }

    /**
     * Set height.
     *
     * @param height
     */
    public void setHeight(final Integer height) {
        this.height = height;
    }

    /**
     * Set color.
     *
     * @param color
     */
    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * Set fontSize.
     *
     * @param fontSize
     */
    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * All fields start as null, and null passes every constraint in this class.
     */
    public SearchResultSettingUpdate() {
    }

    /**
     * Constructor
     *
     * @param displaySearchResult
     * @param pagingPosition
     * @param searchResultPagingType
     * @param sortedContentFields
     * @param borderColor
     * @param backgroundColor
     * @param width
     * @param height
     * @param color
     * @param fontSize
     */
    public SearchResultSettingUpdate(final Integer displaySearchResult, final Integer pagingPosition, final Constant.SearchResultPagingType searchResultPagingType, final List<Integer> sortedContentFields, final String borderColor, final String backgroundColor, final Integer width, final Integer height, final String color, final Integer fontSize) {
        this.displaySearchResult = displaySearchResult;
        this.pagingPosition = pagingPosition;
        this.searchResultPagingType = searchResultPagingType;
        this.sortedContentFields = sortedContentFields;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.width = width;
        this.height = height;
        this.color = color;
        // Values are stored without checks. Constraints apply only when a validator runs on the
        // object.
        this.fontSize = fontSize;
    }
}
