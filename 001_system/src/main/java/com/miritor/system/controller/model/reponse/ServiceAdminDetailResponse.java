/*
 * Builds a flat response describing one service-admin configuration, copied field by field from a
 * ServiceAdmin entity and, optionally, from a GakkenAwsPayment record. Lombok supplies accessors
 * plus empty and all-fields constructors, so instances can also be filled by hand or by a
 * deserializer. The two hand-written constructors copy the same ServiceAdmin values, and only the
 * second also fills the five gakkenAws fields, and only when a payment record is given. Jackson
 * writes the object out, with ten Boolean flags mapped to explicit snake_case keys and the rest
 * under their default names.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.entity.GakkenAwsPayment;
import com.miritor.system.entity.ServiceAdmin;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

/**
 * The Lombok all-args constructor takes its parameters in the order the fields are declared below,
 * not the order the hand-written constructors assign them. Adding, removing or reordering a field
 * therefore changes that signature for every caller that uses it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ServiceAdminDetailResponse {
    private Long id;
    private Long companyId;
    private String name;
    private String email;
    private String path;
    /**
     * Primitive fields such as this one default to 0 or false when the no-args constructor is
     * used, while the wrapper Boolean fields below default to null. A client therefore cannot tell
     * an unset primitive from a real zero or false.
     */
    private int status;
    private int settingLogin;
    private boolean isShowSubscriptionStatus;
    private int optionImportUser;
    /**
     * maxUser and maxContent are plain int copies with no range check here, so any limit the
     * entity holds, including zero or a negative value, passes through unchanged.
     */
    private int maxUser;
    private int maxContent;
    private String logo;
    private String favicon;
    private GoogleOption googleOption;
    private MicrosoftLoginOption microsoftLoginOption;
    private String googleId;
    private String googleSecretKey;
    private String clientIdMicrosoftSso;
    private AccountType accountType;
    private String gakkenServiceCode;
    private String gakkenSecretKey;
    private String gakkenPrivilegedAccessToken;
    private String emailSender;
    private DomainType domainType;
    private String newInformation;
    private String serviceIdRef;
    private String thankYouWords;
    private String authKey;
    private String customName;
    private String gtmId;
    private Date createdDate;
    private Date updatedDate;
    /**
     * Each wrapper Boolean flag in this group carries an explicit JSON key, so renaming the Java
     * field does not change the serialised name. The primitive boolean fields elsewhere have no
     * such annotation and keep whatever name Jackson derives from their accessors.
     */
    @JsonProperty("is_allow_email")
    private Boolean isAllowEmail;
    @JsonProperty("is_login_by_ip_address")
    private Boolean isLoginByIpAddress;
    @JsonProperty("is_strict_password")
    private Boolean isStrictPassword;
    @JsonProperty("is_enable_web_mobile")
    private Boolean isEnableWebMobile;
    @JsonProperty("is_allow_service_send_mail")
    private Boolean isAllowServiceSendMail;
    @JsonProperty("is_set_with_draw_lock")
    private Boolean isSetWithDrawLock;
    @JsonProperty("is_active_forgot_password")
    private Boolean isActiveForgotPassword;
    @JsonProperty("is_cancel_account")
    private Boolean isCancelAccount;
    @JsonProperty("is_auto_register_gakken_account_at_login")
    private Boolean isAutoRegisterGakkenAccountAtLogin;
    @JsonProperty("is_notification_on")
    private Boolean isNotificationOn;
    /**
     * These five values are set only by the two-argument constructor, and only when it gets a
     * non-null payment; otherwise they stay null.
     */
    private String gakkenAwsAccessKey;
    private String gakkenAwsSecretKey;
    private String gakkenAwsBucketOrder;
    private String gakkenAwsBucketResult;
    private String gakkenAwsRegion;
    /**
     * Unlike the annotated flags, these primitive booleans get their JSON key from the Lombok
     * accessor. For a primitive boolean named isX, Lombok generates isX(), which Jackson's default
     * naming reads as a property named x.
     */
    private boolean isEncrypt;
    private boolean isMultipleSelectHashTag;
    private boolean isShowLinkRegisterUser;
    private boolean isChangePassword;
    private boolean isDisplayMessageExceededSession;
    /**
     * exceededSessionMessage is copied whatever the value of isDisplayMessageExceededSession or
     * isDetectExceededSession, so the response carries all three and leaves combining them to the
     * client.
     */
    private String exceededSessionMessage;
    private boolean isDetectExceededSession;

    /**
     * Copies every ServiceAdmin-derived field and leaves the five gakkenAws fields null. The
     * serviceAdmin argument must not be null, because the first getter call on it would throw a
     * NullPointerException. Any new entity field has to be copied both here and in the
     * two-argument constructor to keep the two views aligned.
     */
    public ServiceAdminDetailResponse(ServiceAdmin serviceAdmin){
        this.id = serviceAdmin.getId();
        this.companyId = serviceAdmin.getCompanyId();
        this.name = serviceAdmin.getName();
        this.email = serviceAdmin.getEmail();
        this.path = serviceAdmin.getPath();
        this.status = serviceAdmin.getStatus();
        this.settingLogin = serviceAdmin.getSettingLogin();
        this.isAllowEmail = serviceAdmin.isAllowEmail();
        this.optionImportUser = serviceAdmin.getOptionImportUser();
        this.isLoginByIpAddress = serviceAdmin.isLoginByIpAddress();
        this.isShowSubscriptionStatus = serviceAdmin.isShowSubscriptionStatus();
        this.isStrictPassword = serviceAdmin.isStrictPassword();
        this.maxUser = serviceAdmin.getMaxUser();
        this.maxContent = serviceAdmin.getMaxContent();
        this.logo = serviceAdmin.getLogo();
        this.favicon = serviceAdmin.getFavicon();
        this.googleOption = serviceAdmin.getGoogleOption();
        this.microsoftLoginOption = serviceAdmin.getMicrosoftLoginOption();
        this.googleId = serviceAdmin.getGoogleId();
        this.googleSecretKey = serviceAdmin.getGoogleSecretKey();
        this.clientIdMicrosoftSso = serviceAdmin.getClientIdMicrosoftSso();
        this.accountType = serviceAdmin.getAccountType();
        this.gakkenServiceCode = serviceAdmin.getGakkenServiceCode();
        this.gakkenSecretKey = serviceAdmin.getGakkenSecretKey();
        this.gakkenPrivilegedAccessToken = serviceAdmin.getGakkenPrivilegedAccessToken();
        this.emailSender = serviceAdmin.getEmailSender();
        this.domainType = serviceAdmin.getDomainType();
        this.newInformation = serviceAdmin.getNewInformation();
        this.isActiveForgotPassword = serviceAdmin.isActiveForgotPassword();
        this.isCancelAccount = serviceAdmin.isCancelAccount();
        this.isAutoRegisterGakkenAccountAtLogin = serviceAdmin.isAutoRegisterGakkenAccountAtLogin();
        this.serviceIdRef = serviceAdmin.getServiceIdRef();
        this.thankYouWords = serviceAdmin.getThankYouWords();
        this.isNotificationOn = serviceAdmin.isNotificationOn();
        this.authKey = serviceAdmin.getAuthKey();
        this.customName = serviceAdmin.getCustomName();
        this.isEnableWebMobile = serviceAdmin.isEnableWebMobile();
        this.isAllowServiceSendMail = serviceAdmin.isAllowServiceSendMail();
        this.isSetWithDrawLock = serviceAdmin.isSetWithDrawLock();
        this.gtmId = serviceAdmin.getGtmId();
        this.createdDate = serviceAdmin.getCreatedDate();
        this.updatedDate = serviceAdmin.getUpdatedDate();
        this.isEncrypt = serviceAdmin.isEncrypt();
        this.isMultipleSelectHashTag = serviceAdmin.isMultipleSelectHashTag();
        this.isShowLinkRegisterUser = serviceAdmin.isShowLinkRegisterUser();
        this.isChangePassword = serviceAdmin.isChangePassword();
        this.isDisplayMessageExceededSession = serviceAdmin.isDisplayMessageExceededSession();
        this.exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
        this.isDetectExceededSession = serviceAdmin.isDetectExceededSession();
    }

    /**
     * Produces the same values as the single-argument constructor for every ServiceAdmin field,
     * then adds the payment's AWS settings. For example, given a payment whose region is set,
     * gakkenAwsRegion takes that region. Given null, the result matches what new
     * ServiceAdminDetailResponse(serviceAdmin) would build.
     */
    public ServiceAdminDetailResponse(ServiceAdmin serviceAdmin, GakkenAwsPayment gakkenAwsPayment){
        this.id = serviceAdmin.getId();
        this.companyId = serviceAdmin.getCompanyId();
        this.name = serviceAdmin.getName();
        this.email = serviceAdmin.getEmail();
        this.path = serviceAdmin.getPath();
        this.status = serviceAdmin.getStatus();
        this.settingLogin = serviceAdmin.getSettingLogin();
        this.isAllowEmail = serviceAdmin.isAllowEmail();
        this.optionImportUser = serviceAdmin.getOptionImportUser();
        this.isLoginByIpAddress = serviceAdmin.isLoginByIpAddress();
        this.isShowSubscriptionStatus = serviceAdmin.isShowSubscriptionStatus();
        this.isStrictPassword = serviceAdmin.isStrictPassword();
        this.maxUser = serviceAdmin.getMaxUser();
        this.maxContent = serviceAdmin.getMaxContent();
        this.logo = serviceAdmin.getLogo();
        this.favicon = serviceAdmin.getFavicon();
        this.googleOption = serviceAdmin.getGoogleOption();
        this.microsoftLoginOption = serviceAdmin.getMicrosoftLoginOption();
        this.googleId = serviceAdmin.getGoogleId();
        this.googleSecretKey = serviceAdmin.getGoogleSecretKey();
        this.clientIdMicrosoftSso = serviceAdmin.getClientIdMicrosoftSso();
        this.accountType = serviceAdmin.getAccountType();
        this.gakkenServiceCode = serviceAdmin.getGakkenServiceCode();
        this.gakkenSecretKey = serviceAdmin.getGakkenSecretKey();
        this.gakkenPrivilegedAccessToken = serviceAdmin.getGakkenPrivilegedAccessToken();
        this.emailSender = serviceAdmin.getEmailSender();
        this.domainType = serviceAdmin.getDomainType();
        this.newInformation = serviceAdmin.getNewInformation();
        this.isActiveForgotPassword = serviceAdmin.isActiveForgotPassword();
        this.isCancelAccount = serviceAdmin.isCancelAccount();
        this.isAutoRegisterGakkenAccountAtLogin = serviceAdmin.isAutoRegisterGakkenAccountAtLogin();
        this.serviceIdRef = serviceAdmin.getServiceIdRef();
        this.thankYouWords = serviceAdmin.getThankYouWords();
        this.isNotificationOn = serviceAdmin.isNotificationOn();
        this.authKey = serviceAdmin.getAuthKey();
        this.customName = serviceAdmin.getCustomName();
        this.isEnableWebMobile = serviceAdmin.isEnableWebMobile();
        this.isAllowServiceSendMail = serviceAdmin.isAllowServiceSendMail();
        this.isSetWithDrawLock = serviceAdmin.isSetWithDrawLock();
        this.gtmId = serviceAdmin.getGtmId();
        this.createdDate = serviceAdmin.getCreatedDate();
        this.updatedDate = serviceAdmin.getUpdatedDate();
        this.isEncrypt = serviceAdmin.isEncrypt();
        this.isMultipleSelectHashTag = serviceAdmin.isMultipleSelectHashTag();
        this.isShowLinkRegisterUser = serviceAdmin.isShowLinkRegisterUser();
        this.isChangePassword = serviceAdmin.isChangePassword();
        this.isDisplayMessageExceededSession = serviceAdmin.isDisplayMessageExceededSession();
        this.exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
        this.isDetectExceededSession = serviceAdmin.isDetectExceededSession();

        // The null check lets callers pass the result of a payment lookup straight through.
        // Without it, a service with no payment record would throw a NullPointerException instead
        // of returning its details with the AWS fields left null.
        if(gakkenAwsPayment != null){
            this.gakkenAwsAccessKey = gakkenAwsPayment.getAccessKey();
            this.gakkenAwsSecretKey = gakkenAwsPayment.getSecretKey();
            this.gakkenAwsBucketOrder = gakkenAwsPayment.getBucketOrder();
            this.gakkenAwsBucketResult = gakkenAwsPayment.getBucketResult();
            this.gakkenAwsRegion = gakkenAwsPayment.getRegion();
        }
    }
}
