/*
 * Plain Jackson response for one search-result field entry, with Lombok supplying accessors and
 * empty and all-field constructors.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ContentSearchResultResponse {

    private Long id;
    private int ordinalNumber;
    private String title;
    private Long companyId;
    private Long searchResultId;
    private int size;
    private int searchField;
    /**
     * The explicit name keeps the JSON key snake_case instead of the one derived from Lombok's
     * isShowLabel() getter.
     */
    @JsonProperty("is_show_label")
    private boolean isShowLabel;
}
