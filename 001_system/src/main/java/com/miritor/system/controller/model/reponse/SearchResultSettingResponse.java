/*
 * Builds the response for a search result setting by copying the setting's company, paging, sort
 * and styling values, then attaching the content search results and ButtonResponse list passed by
 * the caller. It carries no id field, unlike the button variant. Lombok supplies accessors and
 * both an empty and an all-fields constructor.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ContentSearchResult;
import com.miritor.system.entity.SearchResultSetting;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SearchResultSettingResponse {

    private Long companyId;
    private int displaySearchResults;
    private Constant.SearchResultPagingType searchResultPagingType;
    private int pagingPosition;
    private String sortedContentFields;
    private String borderColor;
    private String backgroundColor;
    private Integer width;
    private Integer height;
    private String color;
    private Integer fontSize;
    /**
     * Serialized as a string with the year/month/day hour:minute:second pattern, and updatedDate
     * below is handled the same way.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;
    private List<ContentSearchResult> contentSearchResults;
    private List<ButtonResponse> buttons;

    /**
     * Reads every scalar from the setting, so a null setting throws NullPointerException; both
     * lists are kept as passed and may be null or empty.
     */
    public SearchResultSettingResponse(SearchResultSetting searchResultSetting,
            List<ContentSearchResult> contentSearchResults,
            List<ButtonResponse> buttons
    ) {
        companyId = searchResultSetting.getCompanyId();
        displaySearchResults = searchResultSetting.getDisplaySearchResults();
        pagingPosition = searchResultSetting.getPagingPosition();
        sortedContentFields = searchResultSetting.getSortedContentFields();
        borderColor = searchResultSetting.getBorderColor();
        backgroundColor = searchResultSetting.getBackgroundColor();
        width = searchResultSetting.getWidth();
        height = searchResultSetting.getHeight();
        color = searchResultSetting.getColor();
        fontSize = searchResultSetting.getFontSize();
        createdDate = searchResultSetting.getCreatedDate();
        updatedDate = searchResultSetting.getUpdatedDate();
        this.contentSearchResults = contentSearchResults;
        this.buttons = buttons;
        // Assigned last, but order has no effect because each assignment stands alone.
        searchResultPagingType = searchResultSetting.getSearchResultPagingType();
    }

}
