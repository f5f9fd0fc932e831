/*
 * Maps a row of the relative_button table, which gives a button a label, a status and an optional
 * actionType for a company and service admin. buttonId is required, while tabSettingId,
 * contentSearchResultSettingId and searchResultSettingId are nullable. All four are plain Long
 * columns, so JPA loads no related rows and callers look those records up by id themselves.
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
@Table(name = "relative_button")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class RelativeButton extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * status is a primitive int, so dynamic insert always writes it, and an unset value is stored
     * as 0.
     */
    @Column(name = "status", nullable = false, length = 11)
    private int status;

    /**
     * actionType is a boxed Integer. When it is null, dynamic insert leaves the column out and the
     * database decides its value, unlike status.
     */
    @Column(name = "action_type")
    private Integer actionType;

    @Column(name = "label")
    private String label;

    /**
     * buttonId is declared not null in the mapping, so the database rejects a row without it when
     * the schema follows these annotations.
     */
    @Column(name = "button_id", nullable = false)
    private Long buttonId;

    /**
     * Nothing here controls which of these three setting ids is filled, so any combination
     * persists, including all three null.
     */
    @Column(name = "tab_setting_id")
    private Long tabSettingId;

    @Column(name = "content_search_result_setting_id")
    private Long contentSearchResultSettingId;

    @Column(name = "search_result_setting_id")
    private Long searchResultSettingId;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public int getStatus() {
        return status;
    }

    public Integer getActionType() {
        return actionType;
    }

    public String getLabel() {
        return label;
    }

    public Long getButtonId() {
        return buttonId;
    }

    public Long getTabSettingId() {
        return tabSettingId;
    }

    public Long getContentSearchResultSettingId() {
        return contentSearchResultSettingId;
    }

    public Long getSearchResultSettingId() {
        return searchResultSettingId;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public void setTabSettingId(Long tabSettingId) {
        this.tabSettingId = tabSettingId;
    }

    public void setContentSearchResultSettingId(Long contentSearchResultSettingId) {
        this.contentSearchResultSettingId = contentSearchResultSettingId;
    }

    public void setSearchResultSettingId(Long searchResultSettingId) {
        this.searchResultSettingId = searchResultSettingId;
    }
}
