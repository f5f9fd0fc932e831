/*
 * Copies a Tab's fields into a flat response and attaches a list of SearchBoxTab entities, so one
 * tab and its search-box links serialize together.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.SearchBoxTab;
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
public class SearchBoxTabResponse {

    private Long id;
    private Long companyId;
    private String title;
    private int ordinalNumber;
    private int type;
    private List<SearchBoxTab> searchBoxTabList;

    /**
     * Reads the tab through its getters, so a null tab throws NullPointerException; the list is
     * stored as passed, not copied.
     */
    public SearchBoxTabResponse(Tab tab, List<SearchBoxTab> searchBoxTabs) {
        id = tab.getId();
        companyId = tab.getCompanyId();
        title = tab.getTitle();
        ordinalNumber = tab.getOrdinalNumber();
        type = tab.getType();
        searchBoxTabList = searchBoxTabs;
    }
}
