/*
 * Builds a response from a SearchResultSetting by copying its id, company, paging, sort and
 * styling fields one by one, then adds the RelativeButton entities passed alongside it. Lombok
 * supplies getters, setters, an empty constructor and an all-fields constructor whose parameters
 * follow the field declaration order.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.RelativeButton;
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
public class SearchResultSettingButtonResponse {

    private Long id;
    private Long companyId;
    private Constant.SearchResultPagingType searchResultPagingType;
    private int pagingPosition;
    private int displaySearchResults;
    private String sortedContentFields;
    private String borderColor;
    private String backgroundColor;
    private Integer width;
    private Integer height;
    private String color;
    private Integer fontSize;
    /**
     * Jackson writes both timestamps as strings in year/month/day hour:minute:second form rather
     * than as epoch numbers.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;
    private List<RelativeButton> relativeButtons;

    /**
     * Reads every value through the setting's getters, so a null setting throws
     * NullPointerException; the button list is stored by reference, so later changes to that list
     * show in this response.
     */
    public SearchResultSettingButtonResponse(SearchResultSetting searchResultSetting,
            List<RelativeButton> relativeButtons
    ) {
        id = searchResultSetting.getId();
        companyId = searchResultSetting.getCompanyId();
        pagingPosition = searchResultSetting.getPagingPosition();
        searchResultPagingType = searchResultSetting.getSearchResultPagingType();
        displaySearchResults = searchResultSetting.getDisplaySearchResults();
        sortedContentFields = searchResultSetting.getSortedContentFields();
        borderColor = searchResultSetting.getBorderColor();
        backgroundColor = searchResultSetting.getBackgroundColor();
        width = searchResultSetting.getWidth();
        height = searchResultSetting.getHeight();
        color = searchResultSetting.getColor();
        fontSize = searchResultSetting.getFontSize();
        createdDate = searchResultSetting.getCreatedDate();
        updatedDate = searchResultSetting.getUpdatedDate();
        this.relativeButtons = relativeButtons;
    }

}
