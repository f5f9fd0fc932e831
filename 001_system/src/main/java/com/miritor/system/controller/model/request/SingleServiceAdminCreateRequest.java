package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.common.enumManage.PaymentGateway;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * SingleServiceAdminCreateRequest
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SingleServiceAdminCreateRequest {
    /**
     * clientId
     */
    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String clientId;

    /**
     * clientSecret
     */
    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String clientSecret;

    /**
     * draritoTokenApi
     */
    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String draritoTokenApi;

    /**
     * gmoShopId
     */
    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String gmoShopId;

    /**
     * gmoShopPass
     */
    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String gmoShopPass;

    /**
     * paymentGateway
     */
    private PaymentGateway paymentGateway;

    /*
     * isShowSubscriptionStatus
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isShowSubscriptionStatus;

    /*
     * name of user group
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String nameUserGroup;

    /*
     * name of content group
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String nameContentGroup;

    /**
     * AccountType
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private AccountType accountType;

    /**
     * OptionImportUser
     */
    private int optionImportUser;

    /**
     * isLoginByIpAddress
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isLoginByIpAddress;

    /**
     * MaxUser
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer maxUser;

    /**
     * MaxContent
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Min(value = 1, message = "{fieldName} min is {value}")
    private Integer maxContent;

    /**
     * isStrictPassword
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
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
     * clientIdMicrosoftSSO
     */
    private String clientIdMicrosoftSSO;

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
     * emailSender
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailSender;

    /**
     * isActiveForgotPassword
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isActiveForgotPassword;

    /**
     * isCancelAccount
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isCancelAccount;

    /**
     * isAutoRegisterGakkenAccountAtLogin
     */
    private Boolean isAutoRegisterGakkenAccountAtLogin;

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
     * isEnableWebMobile
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isEnableWebMobile;

    /**
     * isAllowServiceSendMail
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isAllowServiceSendMail;

    /**
     * isSetWithDrawLock
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isSetWithDrawLock;

    /**
     * gtmId
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String gtmId;

    /**
     * is_show_link_register_user
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @JsonProperty("is_show_link_register_user")
    private Boolean isShowLinkRegisterUser;
}
