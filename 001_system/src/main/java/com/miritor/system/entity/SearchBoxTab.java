/*
 * Maps a row of the search_box_tab table, which links a search box to a tab by their ids and
 * stores an ordinalNumber and a size for that pairing. All four data columns are non-null. The ids
 * are plain Long columns, not JPA associations, so loading a row loads neither the box nor the
 * tab.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "search_box_tab")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class SearchBoxTab extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "search_box_id", nullable = false)
    private Long searchBoxId;

    @Column(name = "tab_id", nullable = false)
    private Long tabId;

    /**
     * ordinalNumber and size are primitives, so an unset value is stored as 0 and the not-null
     * constraint does not reject it.
     */
    @Column(name = "ordinal_number", nullable = false)
    private int ordinalNumber;

    @Column(name = "size", nullable = false)
    private int size;

    public Long getId() {
        return id;
    }

    public Long getSearchBoxId() {
        return searchBoxId;
    }

    public Long getTabId() {
        return tabId;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public int getSize() {
        return size;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSearchBoxId(Long searchBoxId) {
        this.searchBoxId = searchBoxId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public void setOrdinalNumber(int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public SearchBoxTab() {
    }

    /**
     * Pass null for the id when creating a new link so that the database assigns it.
     */
    public SearchBoxTab(Long id, Long searchBoxId, Long tabId, int ordinalNumber, int size) {
        this.id = id;
        this.searchBoxId = searchBoxId;
        this.tabId = tabId;
        this.ordinalNumber = ordinalNumber;
        this.size = size;
    }
}
