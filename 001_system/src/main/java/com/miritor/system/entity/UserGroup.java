/*
 * Maps one row of the user_group table to a JPA entity that Hibernate loads and saves through its
 * fields, with plain getters and setters for callers and for Jackson. The group is tied to a
 * company and a service admin through plain Long id columns rather than mapped associations, so
 * loading a group fetches nothing related. Dynamic insert and update make Hibernate write only
 * non-null columns on insert and only changed columns on update, which matters for the primitive
 * fields below because they are never null and so are always written.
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
*@description table user_group
*/
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "user_group")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserGroup extends AuditableDomain implements Serializable {
    /**
     * The database assigns the id through an identity column on insert, so it stays null on a new
     * instance until Hibernate has flushed it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "name")
    private String name;

    /**
     * Primitive ints such as this one can never be null, so dynamic insert always includes them
     * and a field that was never set is stored as 0.
     */
    @Column(name = "max_user", nullable = false)
    private int maxUser;

    @Column(name = "session", nullable = false)
    private int session;

    @Column(name = "ip_address")
    private String ipAddress;

    @Column(name ="status", nullable = false)
    private int status;

    @Column(name ="option_login", nullable = false)
    private int optionLogin;

    /**
     * These staff columns are declared not null and the entity checks nothing itself, so each must
     * be set before saving or the insert is refused wherever the schema enforces the constraint.
     */
    @Column(name = "staff_id", nullable = false)
    private String staffId;

    @Column(name = "staff_role_id", nullable = false)
    private String staffRoleId;

    @Column(name = "staff_login_id", nullable = false)
    private String staffLoginId;

    @Column(name = "staff_password", nullable = false)
    private String staffPassword;

    @Column(name = "staff_api_key", nullable = false)
    private String staffApiKey;

    /**
     * The column definition gives the table a default of 1, but the boolean field is always
     * written on insert, so an instance that was never given a value stores false rather than
     * picking up the column default.
     */
    @Column(name = "is_default", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isDefault;

    @Column(name ="expiry_period_number", nullable = false)
    private int expiryPeriodNumber;

    /**
     * This field is also always sent on insert; here the column default of 0 and the field's own
     * default of false agree.
     */
    @Column(name ="is_auto_login", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isAutoLogin;

    /**
     * The default of 1 lives only in the column definition; an instance whose login type was never
     * set is inserted with 0.
     */
    @Column(name = "login_type", nullable = false, columnDefinition = "integer default 1")
    private int loginType;

    /**
     * Both contract dates may be null, and the entity keeps the very Date object it is given, so
     * changing that object later also changes what gets saved.
     */
    @Column(name = "contract_start")
    private Date contractStart;

    @Column(name = "contract_end")
    private Date contractEnd;

    @Column(name = "ref_code")
    private String refCode;
 
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }
   
    public String getName() {
        return this.name;
    }

    public int getMaxUser() {
        return this.maxUser;
    }

    public int getSession() {
        return this.session;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public int getStatus() {
        return this.status;
    }

    public int getOptionLogin() {
        return this.optionLogin;
    }

    public String getStaffId() {
        return this.staffId;
    }

    public String getStaffRoleId() {
        return this.staffRoleId;
    }

    public String getStaffLoginId() {
        return this.staffLoginId;
    }

    public String getStaffPassword() {
        return this.staffPassword;
    }

    public String getStaffApiKey() {
        return this.staffApiKey;
    }

    /**
     * The getter follows the boolean bean convention, so bean-based tools such as Jackson see this
     * property as "default" rather than "isDefault".
     */
    public boolean isDefault() {
        return this.isDefault;
    }

    public int getExpiryPeriodNumber() {
        return this.expiryPeriodNumber;
    }

    /**
     * Likewise this property appears to bean-based tools as "autoLogin".
     */
    public boolean isAutoLogin() {
        return this.isAutoLogin;
    }

    public int getLoginType() {
        return this.loginType;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates it mutates the
     * entity.
     */
    public Date getContractStart() {
        return this.contractStart;
    }

    public Date getContractEnd() {
        return this.contractEnd;
    }

    public String getRefCode() {
        return this.refCode;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public void setId(final Long id) {
        this.id = id;
    }
    
    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }
   
    public void setName(final String name) {
        this.name = name;
    }

    public void setMaxUser(final int maxUser) {
        this.maxUser = maxUser;
    }

    public void setSession(final int session) {
        this.session = session;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setOptionLogin(final int optionLogin) {
        this.optionLogin = optionLogin;
    }

    public void setStaffId(final String staffId) {
        this.staffId = staffId;
    }

    public void setStaffRoleId(final String staffRoleId) {
        this.staffRoleId = staffRoleId;
    }

    public void setStaffLoginId(final String staffLoginId) {
        this.staffLoginId = staffLoginId;
    }

    public void setStaffPassword(final String staffPassword) {
        this.staffPassword = staffPassword;
    }

    public void setStaffApiKey(final String staffApiKey) {
        this.staffApiKey = staffApiKey;
    }

    public void setDefault(final boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setExpiryPeriodNumber(final int expiryPeriodNumber) {
        this.expiryPeriodNumber = expiryPeriodNumber;
    }

    public void setAutoLogin(final boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setLoginType(final int loginType) {
        this.loginType = loginType;
    }

    public void setContractStart(final Date contractStart) {
        this.contractStart = contractStart;
    }

    public void setContractEnd(final Date contractEnd) {
        this.contractEnd = contractEnd;
    }

    public void setRefCode(final String refCode) {
        this.refCode = refCode;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }


    /**
     * JPA needs this no-argument constructor to instantiate the entity when reading rows; unset
     * fields keep the Java defaults of null, 0 and false.
     */
    public UserGroup() {
    }

    /**
     * Sets every column, id included, from parameters in field order without checking any value,
     * so a null for a not-null column only shows up when the entity is saved.
     */
    public UserGroup(final Long id, final Long companyId, final String name,  final int maxUser, final int session, final String ipAddress, final int status, final int optionLogin, final String staffId, final String staffRoleId, final String staffLoginId, final String staffPassword, final String staffApiKey, final boolean isDefault, final int expiryPeriodNumber, final boolean isAutoLogin, final int loginType, final Date contractStart, final Date contractEnd, final String refCode, final Long serviceAdminId) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.maxUser = maxUser;
        this.session = session;
        this.ipAddress = ipAddress;
        this.status = status;
        this.optionLogin = optionLogin;
        this.staffId = staffId;
        this.staffRoleId = staffRoleId;
        this.staffLoginId = staffLoginId;
        this.staffPassword = staffPassword;
        this.staffApiKey = staffApiKey;
        this.isDefault = isDefault;
        this.expiryPeriodNumber = expiryPeriodNumber;
        this.isAutoLogin = isAutoLogin;
        this.loginType = loginType;
        this.contractStart = contractStart;
        this.contractEnd = contractEnd;
        this.refCode = refCode;
        this.serviceAdminId = serviceAdminId;
    }


}
