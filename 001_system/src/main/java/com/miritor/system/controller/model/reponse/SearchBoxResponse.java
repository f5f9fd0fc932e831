/*
 * Presents one search box definition to API clients, built either from a SearchBox entity or from
 * every field at once. The entity constructor copies only the stored settings; it does not set the
 * content group list, size, ordinal number or updated date. Callers fill those through the Lombok
 * setters when they need them.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.entity.SearchBox;

import lombok.Getter;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
public class SearchBoxResponse {

    private Long id;

    private Long companyId;

    private Long serviceAdminId;

    private String label;

    private String searchFields;

    private Integer operation;

    private int type;

    private String matchValue;

    private List<ContentGroupResponse> contentGroupResponseList;

    private int status;

    private Date createdDate;

    private Date updatedDate;

    private int size;

    private int ordinalNumber;

    /**
     * Written under the JSON key is_show_label; Lombok names the accessors isShowLabel() and
     * setShowLabel().
     */
    @JsonProperty("is_show_label")
    private boolean isShowLabel;

    /**
     * A null searchBox throws NullPointerException at the first getter call.
     */
    public SearchBoxResponse(SearchBox searchBox) {
        this.id = searchBox.getId();
        this.companyId = searchBox.getCompanyId();
        this.serviceAdminId = searchBox.getServiceAdminId();
        this.searchFields = searchBox.getSearchFields();
        this.operation = searchBox.getOperation();
        this.type = searchBox.getType();
        this.matchValue = searchBox.getMatchValue();
        this.status = searchBox.getStatus();
        this.createdDate = searchBox.getCreatedDate();
        this.label = searchBox.getLabel();
        this.isShowLabel = searchBox.isShowLabel();
    }

    /**
     * Positional constructor: size and ordinalNumber are adjacent int arguments, so passing them
     * in swapped order still compiles.
     */
    public SearchBoxResponse(final Long id, final Long companyId, final Long serviceAdminId, final String label, final String searchFields, final Integer operation, final int type, final String matchValue, final List<ContentGroupResponse> contentGroupResponseList, final int status, final Date createdDate, final Date updatedDate, final int size, final int ordinalNumber, final boolean isShowLabel) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.label = label;
        this.searchFields = searchFields;
        this.operation = operation;
        this.type = type;
        this.matchValue = matchValue;
        this.contentGroupResponseList = contentGroupResponseList;
        this.status = status;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.size = size;
        this.ordinalNumber = ordinalNumber;
        this.isShowLabel = isShowLabel;
    }

    /**
     * Empty instance for frameworks that build objects through setters.
     */
    public SearchBoxResponse() {
    }
}
