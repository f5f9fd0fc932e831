/*
 * Maps a row of the search_box table describing one search box for a company and service admin. It
 * holds a label, the searchFields string, an operation code, match values and match content group
 * ids stored as TEXT, plus status, type and two boolean flags. The is_show_label JSON key is bound
 * explicitly, while the other flag takes its JSON name from its getter. Under dynamic insert,
 * primitive fields are always written and boxed ones are left to the database when null.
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
@Table(name = "search_box")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class SearchBox extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "label")
    private String label;

    @Column(name = "search_fields")
    private String searchFields;

    @Column(name = "operation")
    private Integer operation;

    /**
     * matchValue and matchContentGroupIds are plain strings, so callers encode and parse any list
     * they hold; this entity does not.
     */
    @Column(name ="match_value",columnDefinition = "TEXT" )
    private String matchValue;

    @Column(name ="match_content_group_ids",columnDefinition = "TEXT" )
    private String matchContentGroupIds;

    @Column(name = "status", nullable = false)
    private int status;

    /**
     * type is a primitive int initialised to 0, so Hibernate always writes it. The column default
     * of 1 only applies to rows inserted without this column, for example by other SQL.
     */
    @Column(name = "type" , nullable = false, columnDefinition = "integer default 1")
    private int type;

    /**
     * The same applies here: a new SearchBox has isShowLabel false and stores 0 unless
     * setShowLabel(true) is called, even though the column default is 1.
     */
    @Column(name = "is_show_label" , nullable = false, columnDefinition = "tinyint(1) default 1" )
    @JsonProperty("is_show_label")
    private boolean isShowLabel ;

    /**
     * Jackson names this property forHashTag, taken from isForHashTag() and setForHashTag(),
     * because the field itself is private.
     */
    @Column(name = "is_for_hash_tag", columnDefinition = "tinyint(1) default 0")
    private boolean isForHashTag = false;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getLabel() {
        return label;
    }

    public String getSearchFields() {
        return searchFields;
    }

    public Integer getOperation() {
        return operation;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public String getMatchContentGroupIds() {
        return matchContentGroupIds;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public boolean isShowLabel() {
        return isShowLabel;
    }

    public boolean isForHashTag() {
        return isForHashTag;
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

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSearchFields(String searchFields) {
        this.searchFields = searchFields;
    }

    public void setOperation(Integer operation) {
        this.operation = operation;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public void setMatchContentGroupIds(String matchContentGroupIds) {
        this.matchContentGroupIds = matchContentGroupIds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JsonProperty("is_show_label")
    public void setShowLabel(boolean showLabel) {
        isShowLabel = showLabel;
    }

    public void setForHashTag(boolean forHashTag) {
        isForHashTag = forHashTag;
    }
}
