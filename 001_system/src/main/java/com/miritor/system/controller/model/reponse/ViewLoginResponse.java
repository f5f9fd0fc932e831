/*
 * Flattens login-page configuration into one response object for JSON output. The full constructor
 * reads scalar settings from a company, a service admin record and a custom login record. It
 * stores the already-built layout, search, header, banner, hashtag and SEO pieces as given. Lombok
 * supplies the getters, setters and an empty constructor, so fields the full constructor does not
 * set can still be filled afterward through setters.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.entity.Body;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.entity.CustomLogin;
import com.miritor.system.entity.HashTagSetting;
import com.miritor.system.entity.Header;
import com.miritor.system.entity.Input;
import com.miritor.system.entity.SeoSettings;
import com.miritor.system.entity.ServiceAdmin;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
@NoArgsConstructor
public class ViewLoginResponse {

  /**
   * companyName comes from the company record, while serviceName comes from the service admin.
   */
  private String companyName;
  private String serviceName;
  private int optionImportUser;
  private boolean isShowSubscriptionStatus;
  private AccountType accountType;
  private String newInformation;
  private boolean isActiveForgotPassword;
  private boolean isCancelAccount;
  private String thankYouWords;
  private String clientIdMicrosoftSSO;
  private MicrosoftLoginOption microsoftLoginOption;
  private boolean isNotificationOn;
  private String logo;
  private String favicon;
  private int settingLogin;
  private boolean isStrictPassword;
  private boolean isLoginByIpAddress;

  /**
   * Taken from the company record, not the service admin, like companyName.
   */
  private String beViewerHost;

  /**
   * Both field titles come from the custom login record passed to the full constructor.
   */
  private String titleOfEmailField;
  private String titleOfPasswordField;

  private boolean isAllowEmail;
  private String titlePage;
  private LayoutSettingResponse layoutSettingResponse;
  private SearchResultSettingResponse searchResultSettingResponse;
  private List<SearchTabResponse> searchTabResponses;
  private List<ContentDetailParam> contentDetailParams;
  private Header header;
  private Body body;
  private Input input;
  private FooterLinkResponse footerLinkResponse;
  private TabSettingResponse tabSettingResponse;
  private ContentSearchResultSettingResponse contentSearchResultSettingResponse;
  private BannerResponse bannerResponse;
  /**
   * The full constructor never sets paths, googleOption, googleId, the service code, domainType,
   * paymentGateway or isAllowEmail. They stay null or false until a setter is called.
   */
  private List<String> paths;
  private GoogleOption googleOption;
  private String googleId;
  private String gakkenServiceCode;
  private DomainType domainType;
  private PaymentGateway paymentGateway;
  /**
   * From here on, annotated fields serialize under the fixed snake_case name given. Unannotated
   * fields take their JSON name from the Lombok-generated accessors.
   */
  @JsonProperty("is_auto_register_gakken_account_at_login")
  private boolean isAutoRegisterGakkenAccountAtLogin;
  private String customName;
  private String authKey;
  @JsonProperty("is_enable_web_mobile")
  private boolean isEnableWebMobile;
  @JsonProperty("is_allow_service_send_mail")
  private boolean isAllowServiceSendMail;

  @JsonProperty("is_set_with_draw_lock")
  private boolean isSetWithDrawLock;
  /**
   * Derived rather than copied; see the full constructor.
   */
  @JsonProperty("is_login_mobile_app")
  private boolean isLoginMobileApp;
  private String gtmId;

  @JsonProperty("detect_exceeded_session")
  private boolean detectExceededSession;

  @JsonProperty("is_multiple_select_hashtag")
  private boolean isMultipleSelectHashTag;

  @JsonProperty("is_show_link_register_user")
  private boolean isShowLinkRegisterUser;

  @JsonProperty("is_change_password")
  private boolean isChangePassword;

  @JsonProperty("is_display_message_exceeded_session")
  private boolean isDisplayMessageExceededSession;

  @JsonProperty("exceeded_session_message")
  private String exceededSessionMessage;

  @JsonProperty("hash_tag_setting")
  private HashTagSetting hashTagSetting;

  @JsonProperty("seo_settings_list")
  private List<SeoSettings> seoSettingsList;

  /**
   * Dereferences company, serviceAdmin and customLogin, so each must be non-null. Every other
   * argument is stored by reference as-is and may be null. The list arguments are not copied, so
   * later changes to them show in this response.
   */
  public ViewLoginResponse(
      Company company,
      ServiceAdmin serviceAdmin,
      CustomLogin customLogin,
      List<SearchTabResponse> searchTabResponses,
      String titlePage,
      LayoutSettingResponse layoutSettingResponse,
      List<ContentDetailParam> contentDetailParamList,
      SearchResultSettingResponse searchResultSettingResponse,
      Header header,
      Body body,
      Input input,
      FooterLinkResponse footerLinkResponse,
      TabSettingResponse tabSettingResponse,
      BannerResponse bannerResponse,
      ContentSearchResultSettingResponse contentSearchResultSettingResponse,
      HashTagSetting hashTagSetting,
      List<SeoSettings> seoSettingsList
  ) {
    this.companyName = company.getName();
    this.beViewerHost = company.getBeViewerHost();
    // True only when both flags hold. A company that supports the mobile app with a service whose
    // web mobile flag is off gives false, while isEnableWebMobile below still carries the raw
    // service value.
    this.isLoginMobileApp = company.isSupportMobileApp() && serviceAdmin.isEnableWebMobile();
    this.titleOfEmailField = customLogin.getTitleOfEmailField();
    this.titleOfPasswordField = customLogin.getTitleOfPasswordField();
    this.titlePage = titlePage;
    this.layoutSettingResponse = layoutSettingResponse;
    this.searchResultSettingResponse = searchResultSettingResponse;
    this.searchTabResponses = searchTabResponses;
    this.contentDetailParams = contentDetailParamList;
    this.header = header;
    this.body = body;
    this.input = input;
    this.footerLinkResponse = footerLinkResponse;
    this.tabSettingResponse = tabSettingResponse;
    this.contentSearchResultSettingResponse = contentSearchResultSettingResponse;
    this.bannerResponse = bannerResponse;
    this.gtmId = serviceAdmin.getGtmId();
    this.isSetWithDrawLock = serviceAdmin.isSetWithDrawLock();
    this.isAllowServiceSendMail = serviceAdmin.isAllowServiceSendMail();
    this.isEnableWebMobile = serviceAdmin.isEnableWebMobile();
    // A null custom name becomes an empty string and any other is trimmed, so "  Portal " is sent
    // as "Portal". Other string fields are copied without this normalization.
    this.customName = serviceAdmin.getCustomName() == null ? "" : serviceAdmin.getCustomName().trim();
    this.authKey = serviceAdmin.getAuthKey();
    this.serviceName = serviceAdmin.getName();
    this.optionImportUser = serviceAdmin.getOptionImportUser();
    this.isShowSubscriptionStatus = serviceAdmin.isShowSubscriptionStatus();
    this.accountType = serviceAdmin.getAccountType();
    this.newInformation = serviceAdmin.getNewInformation();
    this.isActiveForgotPassword = serviceAdmin.isActiveForgotPassword();
    this.isCancelAccount = serviceAdmin.isCancelAccount();
    this.thankYouWords = serviceAdmin.getThankYouWords();
    this.clientIdMicrosoftSSO = serviceAdmin.getClientIdMicrosoftSso();
    this.microsoftLoginOption = serviceAdmin.getMicrosoftLoginOption();
    this.isNotificationOn = serviceAdmin.isNotificationOn();
    this.logo = serviceAdmin.getLogo();
    this.favicon = serviceAdmin.getFavicon();
    this.settingLogin = serviceAdmin.getSettingLogin();
    this.isStrictPassword = serviceAdmin.isStrictPassword();
    this.isLoginByIpAddress = serviceAdmin.isLoginByIpAddress();
    this.isAutoRegisterGakkenAccountAtLogin = serviceAdmin.isAutoRegisterGakkenAccountAtLogin();
    this.detectExceededSession = serviceAdmin.isDetectExceededSession();
    this.isMultipleSelectHashTag = serviceAdmin.isMultipleSelectHashTag();
    this.isShowLinkRegisterUser = serviceAdmin.isShowLinkRegisterUser();
    this.isChangePassword = serviceAdmin.isChangePassword();
    this.isDisplayMessageExceededSession = serviceAdmin.isDisplayMessageExceededSession();
    this.exceededSessionMessage = serviceAdmin.getExceededSessionMessage();
    // The hashtag and SEO settings are stored as passed, unlike the service flags above, which are
    // read off serviceAdmin.
    this.hashTagSetting = hashTagSetting;
    this.seoSettingsList = seoSettingsList;
  }
}
