package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * SingleServiceAdminUpdateRequest
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SingleServiceAdminUpdateRequest {
    /**
     * optionImportUser
     */
    private Integer optionImportUser;
 
    /**
     * MaxUser
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer maxUser;

    /**
     * settingLogin
     */
    private Integer settingLogin;

    /**
     * MaxContent
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer maxContent;

    /**
     * isStrictPassword
     */
    @JsonProperty("is_strict_password")
    private Boolean isStrictPassword;

    /**
     * GoogleOption
     */
    private GoogleOption googleOption;

    /**
     * GoogleId
     */
    private String googleId;

    /**
     * googleSecretKey
     */
    private String googleSecretKey;

    /**
     * microsoftLoginOption
     */
    private MicrosoftLoginOption microsoftLoginOption;

    /**
     * clientIdMicrosoftSso
     */
    private String clientIdMicrosoftSso;

    /**
     * GakkenServiceCode
     */
    private String gakkenServiceCode;

    /**
     * GakkenSecretKey
     */
    private String gakkenSecretKey;

    /**
     * gakkenPrivilegedAccessToken
     */
    private String gakkenPrivilegedAccessToken;

    /**
     * isActiveForgotPassword
     */
    private Boolean isActiveForgotPassword;

    /**
     * isCancelAccount
     */
    private Boolean isCancelAccount;

    /**
     * isAutoRegisterGakkenAccountAtLogin
     */
    private Boolean isAutoRegisterGakkenAccountAtLogin;

    /**
     * isEnableWebMobile
     */
    private Boolean isEnableWebMobile;

    /**
     * isAllowServiceSendMail
     */
    private Boolean isAllowServiceSendMail;

    /**
     * gtmId
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String gtmId;

    /*
     * authKey
     */
    @Size(max = 300, message = "Maximum length of {fieldName} is {max} characters")
    private String authKey;

    /**
     * custom name
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String customName;

    /**
     * isLoginByIpAddress
     */
    @JsonProperty("is_login_by_ip_address")
    private Boolean isLoginByIpAddress;

    /**
     * emailSender
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailSender;

    /*
     * timeZone
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String timeZone;

    /*
     * isDetectExceededSession
     */
    private Boolean isDetectExceededSession;

    /*
     * is_change_password
     */
    private Boolean isChangePassword;

    /*
     * is_show_link_register_user
     */
    private Boolean isShowLinkRegisterUser;
}
