/*
 * Maps one row of the service_admin table to a JPA entity holding the settings columns of one
 * service admin record linked to a company id: limits, login and mail flags, external credentials,
 * branding and session messages. Hibernate takes the Long id from the database identity column on
 * insert, and dynamic insert and update limit the SQL to non-null columns on insert and changed
 * columns on update. Primitive int and boolean fields are never null, so they are always written
 * on insert and their column defaults never reach rows saved through this class; null enums and
 * strings do fall back to their defaults. Many boolean flags carry snake-case JSON names on both
 * field and setter.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Pattern;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "service_admin")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class ServiceAdmin extends AuditableDomain implements Serializable {

	/**
	 * Null until persist; with IDENTITY, Hibernate runs the INSERT as soon as the entity is
	 * persisted to read the key back, so inserts of this entity are not batched.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "name", nullable = false)
	private String name;

	/**
	 * Checked only when Bean Validation runs on this object; a null email passes the pattern. For
	 * example, "a.b@x-y.com" and "a@localhost" match, while "a@b..c" does not, because each dot
	 * needs a label after it. The local part accepts the ASCII apostrophe.
	 */
	@Pattern(regexp = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")
	@Column(name = "email", nullable = false)
	private String email;

	@Column(name = "path")
	private String path;

	/**
	 * length shapes only string columns in generated DDL, so it does nothing for this int; a new
	 * object holds 0, which is always written on insert.
	 */
	@Column(name = "status", nullable = false, length = 11)
	private int status;

	/**
	 * Stored as a raw int with no range check in this class; a new object holds 0.
	 */
	@Column(name = "setting_login", nullable = false)
	private int settingLogin;

	/**
	 * Java starts this at false and a primitive is always written, so a new row gets 0 here, not
	 * the column default of 1, unless the setter is called first.
	 */
	@JsonProperty("is_allow_email")
	@Column(name = "is_allow_email", nullable = false, columnDefinition = "tinyint(1) default 1")
	private boolean isAllowEmail;

	/**
	 * As a primitive, 0 from a new object is written on insert, so the column default of 1 applies
	 * only to rows inserted outside this entity.
	 */
	@Column(name = "option_import_user", nullable = false, columnDefinition = "integer default 1")
	private int  optionImportUser;

	@Column(name = "is_login_by_ip_address", nullable = false, columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_login_by_ip_address")
	private boolean isLoginByIpAddress;

	/**
	 * No JSON name is set, so under Jackson's default naming this flag appears through its
	 * is-getter as showSubscriptionStatus, unlike the snake-case flags around it.
	 */
	@Column(name = "is_show_subscription_status", nullable = false, columnDefinition = "tinyint(1) default 1")
	private boolean isShowSubscriptionStatus;

	@Column(name = "is_strict_password", nullable = false, columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_strict_password")
	private boolean isStrictPassword;

	/**
	 * No range check here; a new object carries 0, and that value is written on insert.
	 */
	@Column(name = "max_user", nullable = false)
	private int maxUser;

	@Column(name = "max_content", nullable = false)
	private int maxContent;

	@Column(name = "logo")
	private String logo;

	@Column(name = "favicon")
	private String favicon;

	/**
	 * A null option is omitted from the INSERT, so a generated schema stores NONE; the enum
	 * constant name is what is stored, so renaming a constant breaks reading existing rows.
	 */
	@Column(name = "google_option", columnDefinition = "varchar(50) default 'NONE'")
	@Enumerated(EnumType.STRING)
	private GoogleOption googleOption;

	@Column(name = "microsoft_login_option", columnDefinition = "varchar(50) default 'NONE'")
	@Enumerated(EnumType.STRING)
	private MicrosoftLoginOption microsoftLoginOption;
	
	@Column(name = "google_id")
	private String googleId;

	@Column(name = "google_secret_key")
	private String googleSecretKey;

	@Column(name = "client_id_microsoft_sso")
	private String clientIdMicrosoftSso;

	@Column(name = "account_type")
	@Enumerated(EnumType.STRING)
	private AccountType accountType;

	@Column(name = "gakken_service_code")
	private String gakkenServiceCode;

	@Column(name = "gakken_secret_key")
	private String gakkenSecretKey;

	@Column(name = "gakken_privileged_access_token")
	private String gakkenPrivilegedAccessToken;

	@Column(name = "email_sender")
	private String emailSender;

	/**
	 * Same rule as the other enums: null on insert leaves PATH to the column default, and the
	 * stored text must match a constant name when the row is read.
	 */
	@Column(name = "domain_type", columnDefinition = "varchar(50) default 'PATH'")
	@Enumerated(EnumType.STRING)
	private DomainType domainType;

	/**
	 * columnDefinition replaces the whole DDL type only when Hibernate generates the schema; it
	 * changes nothing in an existing table.
	 */
	@Column(name = "new_information", columnDefinition = "MEDIUMTEXT")
	private String newInformation;

	@Column(name = "is_active_forgot_password", columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_active_forgot_password")
	private boolean isActiveForgotPassword;

	@Column(name = "is_cancel_account", columnDefinition = "tinyint(1) default 0")
	@JsonProperty("is_cancel_account")
	private boolean isCancelAccount;

	@JsonProperty("is_auto_register_gakken_account_at_login")
	@Column(name = "is_auto_register_gakken_account_at_login", columnDefinition = "tinyint(1) default 1")
	private boolean isAutoRegisterGakkenAccountAtLogin;

	@Column(name = "service_id_ref")
	private String serviceIdRef;

	@Column(name = "thank_you_words", columnDefinition = "MEDIUMTEXT")
	private String thankYouWords;

	@Column(name = "is_notification_on", columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_notification_on")
	private boolean isNotificationOn;

	@Column(name = "auth_key", columnDefinition = "MEDIUMTEXT")
	private String authKey;

	@Column(name = "custom_name")
	private String customName;

	@Column(name = "is_enable_web_mobile", columnDefinition = "tinyint(1) default 0")
	@JsonProperty("is_enable_web_mobile")
	private boolean isEnableWebMobile;

	@Column(name = "is_allow_service_send_mail", columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_allow_service_send_mail")
	private boolean isAllowServiceSendMail;

	@Column(name = "is_set_with_draw_lock", columnDefinition = "tinyint(1) default 1")
	@JsonProperty("is_set_with_draw_lock")
	private boolean isSetWithDrawLock;

	@Column(name = "gtm_id")
	private String gtmId;

	/**
	 * The initializer makes new objects true, and dynamic insert writes that value, so the column
	 * default of 0 only reaches rows inserted outside Hibernate.
	 */
	@Column(name = "is_encrypt", columnDefinition = "tinyint(1) default 0")
	private boolean isEncrypt = true;

	/**
	 * The true initializer matches the column default of 1, so rows saved through this class and
	 * rows inserted directly start alike.
	 */
	@Column(name = "is_multiple_select_hash_tag", columnDefinition = "tinyint(1) default 1")
	private boolean isMultipleSelectHashTag = true;

	@Column(name = "is_show_link_register_user", columnDefinition = "tinyint(1) default 1")
	private boolean isShowLinkRegisterUser = true;

	@Column(name = "is_change_password", columnDefinition = "tinyint(1) default 1")
	private boolean isChangePassword = true;
	
	/**
	 * Explicit false matches the column default of 0; as a primitive it is always written on
	 * insert.
	 */
	@Column(name = "is_display_message_exceeded_session", columnDefinition = "tinyint(1) default 0")
	private boolean isDisplayMessageExceededSession = false;
	
	@Column(name = "exceeded_session_message", columnDefinition = "MEDIUMTEXT")
	private String exceededSessionMessage;

	/**
	 * No initializer, so Java's false is written on insert, which matches the column default of 0.
	 */
	@Column(name = "is_detect_exceeded_session", columnDefinition = "tinyint(1) default 0")
	private boolean isDetectExceededSession;

	public Long getId() {
		return id;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPath() {
		return path;
	}

	public int getStatus() {
		return status;
	}

	public int getSettingLogin() {
		return settingLogin;
	}

	/**
	 * Jackson's default naming derives allowEmail from this is-getter; the annotations on the
	 * field and setter are what carry the is_allow_email key.
	 */
	public boolean isAllowEmail() {
		return isAllowEmail;
	}

	public int getOptionImportUser() {
		return optionImportUser;
	}

	public boolean isLoginByIpAddress() {
		return isLoginByIpAddress;
	}

	public boolean isShowSubscriptionStatus() {
		return isShowSubscriptionStatus;
	}

	public boolean isStrictPassword() {
		return isStrictPassword;
	}

	public int getMaxUser() {
		return maxUser;
	}

	public int getMaxContent() {
		return maxContent;
	}

	public String getLogo() {
		return logo;
	}

	public String getFavicon() {
		return favicon;
	}

	public GoogleOption getGoogleOption() {
		return googleOption;
	}

	public MicrosoftLoginOption getMicrosoftLoginOption() {
		return microsoftLoginOption;
	}

	public String getGoogleId() {
		return googleId;
	}

	public String getGoogleSecretKey() {
		return googleSecretKey;
	}

	public String getClientIdMicrosoftSso() {
		return clientIdMicrosoftSso;
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public String getGakkenServiceCode() {
		return gakkenServiceCode;
	}

	public String getGakkenSecretKey() {
		return gakkenSecretKey;
	}

	public String getGakkenPrivilegedAccessToken() {
		return gakkenPrivilegedAccessToken;
	}

	public String getEmailSender() {
		return emailSender;
	}

	public DomainType getDomainType() {
		return domainType;
	}

	public String getNewInformation() {
		return newInformation;
	}

	public boolean isActiveForgotPassword() {
		return isActiveForgotPassword;
	}

	public boolean isCancelAccount() {
		return isCancelAccount;
	}

	public boolean isAutoRegisterGakkenAccountAtLogin() {
		return isAutoRegisterGakkenAccountAtLogin;
	}

	public String getServiceIdRef() {
		return serviceIdRef;
	}

	public String getThankYouWords() {
		return thankYouWords;
	}

	public boolean isNotificationOn() {
		return isNotificationOn;
	}

	public String getAuthKey() {
		return authKey;
	}

	public String getCustomName() {
		return customName;
	}

	public boolean isEnableWebMobile() {
		return isEnableWebMobile;
	}

	public boolean isAllowServiceSendMail() {
		return isAllowServiceSendMail;
	}

	public boolean isSetWithDrawLock() {
		return isSetWithDrawLock;
	}

	public String getGtmId() {
		return gtmId;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public boolean isMultipleSelectHashTag() {
		return isMultipleSelectHashTag;
	}

	public boolean isShowLinkRegisterUser() {
		return isShowLinkRegisterUser;
	}

	public boolean isChangePassword() {
		return isChangePassword;
	}

	public boolean isDisplayMessageExceededSession() {
		return isDisplayMessageExceededSession;
	}

	public String getExceededSessionMessage() {
		return exceededSessionMessage;
	}

	public boolean isDetectExceededSession() {
		return isDetectExceededSession;
	}

	/**
	 * Normally left to the database; an id set by hand on a new object makes merge look for that
	 * row first instead of inserting straight away.
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	public void setCompanyId(final Long companyId) {
		this.companyId = companyId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Stores the value without checking it; the field's pattern is applied later, for example at
	 * persist when a Bean Validation provider is on the classpath.
	 */
	public void setEmail(final String email) {
		this.email = email;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setSettingLogin(final int settingLogin) {
		this.settingLogin = settingLogin;
	}

	/**
	 * Without this name, Jackson would bind the setter to the key allowEmail from the set prefix;
	 * with it, incoming is_allow_email is routed here.
	 */
	@JsonProperty("is_allow_email")
	public void setAllowEmail(final boolean isAllowEmail) {
		this.isAllowEmail = isAllowEmail;
	}

	public void setOptionImportUser(final int optionImportUser) {
		this.optionImportUser = optionImportUser;
	}

	@JsonProperty("is_login_by_ip_address")
	public void setLoginByIpAddress(final boolean isLoginByIpAddress) {
		this.isLoginByIpAddress = isLoginByIpAddress;
	}

	/**
	 * No JSON name here, so incoming JSON binds under the default name showSubscriptionStatus, not
	 * a snake-case key.
	 */
	public void setShowSubscriptionStatus(final boolean isShowSubscriptionStatus) {
		this.isShowSubscriptionStatus = isShowSubscriptionStatus;
	}

	@JsonProperty("is_strict_password")
	public void setStrictPassword(final boolean isStrictPassword) {
		this.isStrictPassword = isStrictPassword;
	}

	public void setMaxUser(final int maxUser) {
		this.maxUser = maxUser;
	}

	public void setMaxContent(final int maxContent) {
		this.maxContent = maxContent;
	}

	public void setLogo(final String logo) {
		this.logo = logo;
	}

	public void setFavicon(final String favicon) {
		this.favicon = favicon;
	}

	/**
	 * Setting null leaves the column out of an INSERT, so NONE applies there; on an update, a
	 * change to null is written as NULL.
	 */
	public void setGoogleOption(final GoogleOption googleOption) {
		this.googleOption = googleOption;
	}

	public void setMicrosoftLoginOption(final MicrosoftLoginOption microsoftLoginOption) {
		this.microsoftLoginOption = microsoftLoginOption;
	}

	public void setGoogleId(final String googleId) {
		this.googleId = googleId;
	}

	public void setGoogleSecretKey(final String googleSecretKey) {
		this.googleSecretKey = googleSecretKey;
	}

	public void setClientIdMicrosoftSso(final String clientIdMicrosoftSso) {
		this.clientIdMicrosoftSso = clientIdMicrosoftSso;
	}

	public void setAccountType(final AccountType accountType) {
		this.accountType = accountType;
	}

	public void setGakkenServiceCode(final String gakkenServiceCode) {
		this.gakkenServiceCode = gakkenServiceCode;
	}

	public void setGakkenSecretKey(final String gakkenSecretKey) {
		this.gakkenSecretKey = gakkenSecretKey;
	}

	public void setGakkenPrivilegedAccessToken(final String gakkenPrivilegedAccessToken) {
		this.gakkenPrivilegedAccessToken = gakkenPrivilegedAccessToken;
	}

	public void setEmailSender(final String emailSender) {
		this.emailSender = emailSender;
	}

	public void setDomainType(final DomainType domainType) {
		this.domainType = domainType;
	}

	public void setNewInformation(final String newInformation) {
		this.newInformation = newInformation;
	}

	/**
	 * Gives incoming JSON the snake-case key is_active_forgot_password, matching the name on the
	 * field.
	 */
	@JsonProperty("is_active_forgot_password")
	public void setActiveForgotPassword(final boolean isActiveForgotPassword) {
		this.isActiveForgotPassword = isActiveForgotPassword;
	}

	@JsonProperty("is_cancel_account")
	public void setCancelAccount(final boolean isCancelAccount) {
		this.isCancelAccount = isCancelAccount;
	}

	@JsonProperty("is_auto_register_gakken_account_at_login")
	public void setAutoRegisterGakkenAccountAtLogin(final boolean isAutoRegisterGakkenAccountAtLogin) {
		this.isAutoRegisterGakkenAccountAtLogin = isAutoRegisterGakkenAccountAtLogin;
	}

	public void setServiceIdRef(final String serviceIdRef) {
		this.serviceIdRef = serviceIdRef;
	}

	public void setThankYouWords(final String thankYouWords) {
		this.thankYouWords = thankYouWords;
	}

	@JsonProperty("is_notification_on")
	public void setNotificationOn(final boolean isNotificationOn) {
		this.isNotificationOn = isNotificationOn;
	}

	public void setAuthKey(final String authKey) {
		this.authKey = authKey;
	}

	public void setCustomName(final String customName) {
		this.customName = customName;
	}

	@JsonProperty("is_enable_web_mobile")
	public void setEnableWebMobile(final boolean isEnableWebMobile) {
		this.isEnableWebMobile = isEnableWebMobile;
	}

	@JsonProperty("is_allow_service_send_mail")
	public void setAllowServiceSendMail(final boolean isAllowServiceSendMail) {
		this.isAllowServiceSendMail = isAllowServiceSendMail;
	}

	/**
	 * The doubled Set in the method name comes from the is-prefixed field; the annotation keeps
	 * the JSON key as is_set_with_draw_lock.
	 */
	@JsonProperty("is_set_with_draw_lock")
	public void setSetWithDrawLock(final boolean isSetWithDrawLock) {
		this.isSetWithDrawLock = isSetWithDrawLock;
	}

	public void setGtmId(final String gtmId) {
		this.gtmId = gtmId;
	}

	/**
	 * No JSON name, so under default naming this binds from encrypt; a new object already holds
	 * true from the field initializer.
	 */
	public void setEncrypt(final boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public void setMultipleSelectHashTag(final boolean isMultipleSelectHashTag) {
		this.isMultipleSelectHashTag = isMultipleSelectHashTag;
	}

	public void setShowLinkRegisterUser(final boolean isShowLinkRegisterUser) {
		this.isShowLinkRegisterUser = isShowLinkRegisterUser;
	}

	/**
	 * Dynamic update writes this column only when the value differs from what was loaded, so
	 * setting the same value issues no change for it.
	 */
	public void setChangePassword(final boolean isChangePassword) {
		this.isChangePassword = isChangePassword;
	}

	public void setDisplayMessageExceededSession(final boolean isDisplayMessageExceededSession) {
		this.isDisplayMessageExceededSession = isDisplayMessageExceededSession;
	}

	/**
	 * Null is allowed; after a load, changing the message to null writes NULL, because dynamic
	 * update includes every changed column, null or not.
	 */
	public void setExceededSessionMessage(final String exceededSessionMessage) {
		this.exceededSessionMessage = exceededSessionMessage;
	}

	/**
	 * As with the other flags, only a changed value puts this column into the UPDATE; a new object
	 * keeps false unless this is called before insert.
	 */
	public void setDetectExceededSession(final boolean isDetectExceededSession) {
		this.isDetectExceededSession = isDetectExceededSession;
	}

}
