/*
 * Carries the settings for creating a service admin: the company service name, payment gateway
 * credentials, the first user and its user and content groups, login and SSO options, user and
 * content limits, mail settings and storage settings. Bean Validation checks the fields: required
 * strings must not be blank, most strings have a maximum length, and the two limits must be at
 * least 1. Each message uses an EL expression on the rejected value to report 'null' or 'empty'.
 * Lombok generates accessors and both constructors, so the object can also be built empty and
 * filled through setters.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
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

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor

public class ServiceAdminRequest {

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
  private String nameCompanyService;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String clientId;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String clientSecret;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String draritoTokenApi;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String gmoShopId;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String gmoShopPass;

  /**
   * This field has no constraint, so the gateway may be omitted, and nothing here ties it to the
   * credential fields above.
   */
  private PaymentGateway paymentGateway;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isShowSubscriptionStatus;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
  private String path;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
  private String emailUser;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
  private String fullName;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String passwordHash;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 32, message = "Maximum length of {fieldName} is {max} characters")
  private String lang;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
  private String nameUserGroup;

  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
  private String nameContentGroup;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private AccountType accountType;

  /**
   * This is a primitive int with no constraint, so when it is not set it stays 0 and is never
   * reported as missing.
   */
  private int optionImportUser;
  
  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isLoginByIpAddress;

  /**
   * The value must be present and at least 1, so a count of 0 or a negative count is rejected.
   */
  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Min(value = 1, message = "{fieldName} min is {value}")
  private Integer maxUser;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  @Min(value = 1, message = "{fieldName} min is {value}")
  private Integer maxContent;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isStrictPassword;

  /**
   * The Google, Microsoft and Gakken settings from here through gakkenPrivilegedAccessToken carry
   * no constraints, so any of them may be null or of any length.
   */
  private GoogleOption googleOption;

  private String googleId;

  private String googleSecretKey;

  private MicrosoftLoginOption microsoftLoginOption;

  private String clientIdMicrosoftSSO;

  private String gakkenServiceCode;

  private String gakkenSecretKey;

  private String gakkenPrivilegedAccessToken;

  @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
  private String emailSender;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private DomainType domainType;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isActiveForgotPassword;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isCancelAccount;

  private Boolean isAutoRegisterGakkenAccountAtLogin;

  /**
   * This field allows up to 300 characters, more than the 255 allowed for the other optional
   * strings.
   */
  @Size(max = 300, message = "Maximum length of {fieldName} is {max} characters")
  private String authKey;

  @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
  private String customName;
  
  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isEnableWebMobile;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isAllowServiceSendMail;

  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isSetWithDrawLock;

  /**
   * These optional settings accept null, and only text longer than 255 characters is rejected.
   */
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
}
