/*
 * Maps one row of user_group_content_group, pairing a user group id with a content group id for a
 * company and a service admin, along with an optional contract start and end. The ids are stored
 * as plain Long columns, not JPA associations, so loading a row fetches neither group and no
 * cascade applies. Dynamic insert and update limit the generated SQL to non-null columns on insert
 * and changed columns on update.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/*
*
*@description table user_group_content_group
*/
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "user_group_content_group")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserGroupAndContentGroup extends AuditableDomain implements Serializable {
    /**
     * The database identity column assigns this on insert, so it is null on a new instance until
     * then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Both group ids are declared not null, so a pairing row cannot be saved with either side
     * missing wherever the schema enforces it.
     */
    @Column(name = "user_group_id", nullable = false)
    private Long userGroupId;

    @Column(name = "content_group_id", nullable = false)
    private Long contentGroupId;

    /**
     * Both contract dates are nullable, and because the field holds the given Date object itself,
     * mutating that object after setting it changes what gets saved.
     */
    @Column(name ="contract_start")
    private Date contractStart;

    @Column(name="contract_end")
    private Date contractEnd;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }
    
    public Long getUserGroupId() {
        return this.userGroupId;
    }

    public Long getContentGroupId() {
        return this.contentGroupId;
    }

    public Date getContractStart() {
        return this.contractStart;
    }

    public Date getContractEnd() {
        return this.contractEnd;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setUserGroupId(final Long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setContentGroupId(final Long contentGroupId) {
        this.contentGroupId = contentGroupId;
    }

    public void setContractStart(final Date contractStart) {
        this.contractStart = contractStart;
    }

    public void setContractEnd(final Date contractEnd) {
        this.contractEnd = contractEnd;
    }

    /**
     * Required by JPA to build instances when loading rows.
     */
    public UserGroupAndContentGroup() {
    }

    /**
     * Copies all seven values as given, id included, without any checks.
     */
    public UserGroupAndContentGroup(final Long id, final Long companyId, final Long serviceAdminId, final Long userGroupId, final Long contentGroupId, final Date contractStart, final Date contractEnd) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.userGroupId = userGroupId;
        this.contentGroupId = contentGroupId;
        this.contractStart = contractStart;
        this.contractEnd = contractEnd;
    }

}
