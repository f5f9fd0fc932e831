/*
 * Maps one row of content_search_result. Each row is a titled entry with an ordinal number, a
 * field code, a size, an optional search result id and a flag for showing a label, all scoped by
 * company and service admin. Hibernate fills the fields directly, and the plain accessors and the
 * all-fields constructor copy values without checks. The int and boolean fields are primitives and
 * can never be null, so dynamic insert always writes them. Null Long and String fields are left
 * out of the insert instead. The label flag is exposed to JSON under the key is_show_label.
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

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_search_result")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ContentSearchResult extends AuditableDomain implements Serializable {
    /**
     * The database generates this key on insert, so it stays null on a new instance until the row
     * is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * No uniqueness or range rule is declared for this column, and an ordinal that is never set is
     * written as 0.
     */
    @Column(name = "ordinal_number")
    private int ordinalNumber;
    /**
     * ten content
     */
    @Column(name = "title")
    private String title;

    /**
     * lĩnh vực của content
     */
    @Column(name = "field", nullable = false)
    private int field;

    /**
     * size preview
     */
    @Column(name = "size", nullable = false)
    private int size;

    /**
     * company ID
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * service_admin ID
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * search result id
     */
    @Column(name = "search_result_id")
    private Long searchResultId;

    /**
     * thong tin co show se ko
     */
    @JsonProperty("is_show_label")
    @Column(name = "is_show_label", columnDefinition = "tinyint(1) default 0")
    private boolean isShowLabel;

    /**
     * getters
     *
     * @return
     */
    public Long getId() {
        return id;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getField() {
        return field;
    }

    public int getSize() {
        return size;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public Long getSearchResultId() {
        return searchResultId;
    }

    /**
     * Returns the stored flag. The column default of 0 matters only for rows inserted without this
     * column, because this entity always sends its primitive value.
     */
    public boolean isShowLabel() {
        return isShowLabel;
    }

    /**
     * setters
     *
     * @param id
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setField(final int field) {
        this.field = field;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setSearchResultId(final Long searchResultId) {
        this.searchResultId = searchResultId;
    }

    /**
     * Binds the JSON key is_show_label to this setter, matching the name on the field. Without it,
     * the setter's own name would imply the key showLabel.
     */
    @JsonProperty("is_show_label")
    public void setShowLabel(final boolean isShowLabel) {
        this.isShowLabel = isShowLabel;
    }

    /**
     * JPA needs this no-argument constructor to instantiate loaded rows.
     */
    public ContentSearchResult() {
        // constructor
    }

    /**
     * constructor
     *
     * @param id
     * @param ordinalNumber
     * @param title
     * @param field
     * @param size
     * @param companyId
     * @param serviceAdminId
     * @param searchResultId
     * @param isShowLabel
     */
    public ContentSearchResult(Long id, int ordinalNumber, String title, int field, int size, Long companyId,
                               Long serviceAdminId, Long searchResultId, boolean isShowLabel) {
        // Copies all nine values as given, with no validation. A null searchResultId is accepted
        // because that column is nullable, while null companyId or serviceAdminId values are not
        // rejected here even though those columns are declared NOT NULL.
        this.id = id;
        this.ordinalNumber = ordinalNumber;
        this.title = title;
        this.field = field;
        this.size = size;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.searchResultId = searchResultId;
        this.isShowLabel = isShowLabel;
    }

}
