/*
 * Holds the fields of an update request for a service's admin settings as a mutable bean, with
 * Lombok generating accessors, an all-fields constructor, toString, equals and hashCode. The @Size
 * limits are Bean Validation constraints, so they apply only when a validator checks the object,
 * and a null string passes them.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import javax.validation.constraints.Size;

@Getter
@Setter
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class ServiceAdminUpdateRequest {

    /**
     * Limited to 64 characters; the {max} placeholder in the message is filled from this
     * annotation's max value.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;
    private Boolean isAutoRegisterGakkenAccountAtLogin;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String path;
    /**
     * Primitive int, so unlike the wrapper fields it can never be null: an unset value is 0 and
     * cannot be told apart from an explicit zero.
     */
    private int settingLogin;
    private int maxUser;
    private int maxContent;
    /**
     * Integer wrapper, so null can mark an absent value, unlike the three int fields above.
     */
    private Integer optionImportUser;
    /**
     * Binds this field to the JSON key is_login_by_ip_address; no other field here carries such an
     * override.
     */
    @JsonProperty("is_login_by_ip_address")
    private Boolean isLoginByIpAddress;
    private Boolean showSubscriptionStatus;
    private GoogleOption googleOption;
    private MicrosoftLoginOption microsoftLoginOption;
    private String googleId;
    private String googleSecretKey;
    private String gakkenServiceCode;
    private String gakkenSecretKey;
    private String gakkenPrivilegedAccessToken;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailSender;
    private String newInformation;
    private Boolean isActiveForgotPassword;
    private Boolean isCancelAccount;
    private String thankYouWords;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String timeZone;
    private String clientIdMicrosoftSSO;
    private Boolean isNotificationOn;
    private Boolean isShowContentTitle;
    /**
     * The only 300-character limit; the other size-checked strings allow 64 or 255.
     */
    @Size(max = 300, message = "Maximum length of {fieldName} is {max} characters")
    private String authKey;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String customName;
    private Boolean isEnableWebMobile;
    private Boolean isAllowServiceSendMail;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String gtmId;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String accessKey;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String secretKey;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String bucketOrder;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String bucketResult;
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String region;
    private Boolean isDetectExceededSession;
    private Boolean isChangePassword;
    private Boolean isShowLinkRegisterUser;
    private Boolean isDisplayMessageExceededSession;
    private String exceededSessionMessage;

}
