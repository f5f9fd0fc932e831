/*
 * Copies a Tab's id, company, title, type and order into a response and attaches the
 * SearchBoxResponse list built for that tab, so a tab serializes with its nested search boxes.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.Tab;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SearchTabResponse {

    private Long id;
    private Long companyId;
    private String title;
    private int type;
    private int ordinalNumber;
    private List<SearchBoxResponse> searchBoxes;

    /**
     * A null tab throws NullPointerException here.
     */
    public SearchTabResponse(Tab tab, List<SearchBoxResponse> searchBoxResponseList) {
        id = tab.getId();
        companyId = tab.getCompanyId();
        title = tab.getTitle();
        type = tab.getType();
        ordinalNumber = tab.getOrdinalNumber();
        searchBoxes = searchBoxResponseList;
    }
}
