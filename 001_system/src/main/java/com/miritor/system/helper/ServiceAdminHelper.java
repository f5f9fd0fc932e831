/*
 * Sets up, edits and tears down a service admin (one service under a company) together with its
 * default settings rows and its counterparts on the bookend API. Creation runs in steps that
 * callers chain: a ServiceAdmin row, then its payment and terms rows, then a bookend-backed
 * content group plus five built-in groups, then a default user group tied to a newly created
 * bookend staff, and finally page, layout, search, banner, sort, watermark, email, SEO and hashtag
 * defaults. When a bookend step fails, the local rows made so far are removed before ERR_BOOKEND
 * is thrown. Edits, company and service lookup by domain, and an asynchronous bulk delete complete
 * the set.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeNpTag;
import com.miritor.system.bookend.api.model.Staff;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.EmailUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.request.ServiceAdminRequest;
import com.miritor.system.controller.model.request.SingleServiceAdminCreateRequest;
import com.miritor.system.controller.model.request.SingleServiceAdminUpdateRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Banner;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentSearchResult;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.GakkenAwsPayment;
import com.miritor.system.entity.GakkenTermsAndCondition;
import com.miritor.system.entity.HashTagSetting;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.entity.Link;
import com.miritor.system.entity.PageTitle;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.entity.SearchResultSetting;
import com.miritor.system.entity.SeoSettings;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SortField;
import com.miritor.system.entity.Tab;
import com.miritor.system.entity.TabSetting;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.entity.Watermark;
import com.miritor.system.payment_gateway.gmo.GmoCardHelper;
import com.miritor.system.payment_gateway.drarito.DraritoCardHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.banner.BannerService;
import com.miritor.system.service.body.BodyService;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_detail_param.ContentDetailParamService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_search_result.ContentSearchResultService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.custom_login.CustomLoginService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;
import com.miritor.system.service.footer.FooterService;
import com.miritor.system.service.gakken_aws_payment.GakkenAwsPaymentService;
import com.miritor.system.service.gakken_terms_and_condition.GakkenTermsAndConditionService;
import com.miritor.system.service.hash_tag_setting.HashTagSettingService;
import com.miritor.system.service.header.HeaderService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.input.InputService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.link.LinkService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.page_title.PageTitleService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.search_key_stat.SearchKeyStatService;
import com.miritor.system.service.search_result_setting.SearchResultSettingService;
import com.miritor.system.service.seo_settings.SeoSettingsService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.sort_field.SortFieldService;
import com.miritor.system.service.subscription_discount.SubscriptionDiscountService;
import com.miritor.system.service.subscription_discount_subscription.SubscriptionDiscountSubscriptionService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.tab_setting.TabSettingService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import com.miritor.system.service.watermark.WatermarkService;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Spring component; every collaborator is field-injected, and none of the methods below keep
 * per-call state in fields, so one shared instance can serve concurrent requests as far as this
 * class is concerned.
 */
@Component
public class ServiceAdminHelper {

    /**
     * Persists and removes ServiceAdmin rows and resolves services by path, used for creation,
     * rollback and the domain lookup in getCompanyAndServiceAdmin.
     */
    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private DraritoCardHelper cardHelper;

    /**
     * Supplies expiredTokenTimeout, which the user group methods parse as an integer count of
     * milliseconds to derive the API key expiry in minutes.
     */
    @Autowired
    private AppConfig appConfig;

    /**
     * Saves the bookend-backed group and the five built-in groups, lists a service's groups for
     * rollback and bulk delete, and reassigns their service id.
     */
    @Autowired
    ContentGroupService contentGroupService;

    @Autowired
    private UserGroupService userGroupService;

    /**
     * Gateway to the bookend API: content groups, tag data, staff accounts, API keys and sessions
     * are created, updated, closed or deleted through it, always with the company's stored
     * credentials or API key.
     */
    @Autowired
    private APIService apiService;

    @Autowired
    private PageTitleService pageTitleService;

    /**
     * Creates Button rows and the RelativeButton rows that attach a button to a tab setting,
     * content search result setting or search result setting.
     */
    @Autowired
    private ButtonHelper buttonHelper;

    @Autowired
    private LayoutSettingService layoutSettingService;

    @Autowired
    private TabSettingService tabSettingService;

    @Autowired
    private ContentSearchResultSettingService contentSearchResultSettingService;

    @Autowired
    private BannerService bannerService;

    @Autowired
    private SearchResultSettingService searchResultSettingService;

    @Autowired
    private ContentSearchResultService contentSearchResultService;

    @Autowired
    private SortFieldService sortFieldService;

    @Autowired
    private WatermarkService watermarkService;

    @Autowired
    private CustomSentEmailService customSentEmailService;

    @Autowired
    private UserService userService;

    /**
     * Links a freshly saved default user group to the bookend-backed content group through
     * addUserGroupToContentGroup.
     */
    @Autowired
    private UserAndContentGroupHelper userGroupAndContentGroupHelper;

    @Autowired
    private FooterService footerService;

    @Autowired
    private InputService inputService;

    @Autowired
    private BodyService bodyService;

    @Autowired
    private HeaderService headerService;

    @Autowired
    private ContentMostPopularService contentMostPopularService;
    @Autowired
    private ContentDetailParamService contentDetailParamService;
    @Autowired
    private SearchBoxService searchBoxService;
    @Autowired
    private TabService tabService;
    @Autowired
    private ImportCSVFileService importCSVFileService;
    @Autowired
    private ContentService contentService;
    @Autowired
    private ButtonService buttonService;
    @Autowired
    private LinkService linkService;
    @Autowired
    private RelativeButtonService relativeButtonService;
    @Autowired
    private ContentAndContentGroupService contentAndContentGroupService;

    @Autowired
    private UserGroupAndContentGroupService userGroupAndContentGroupService;

    @Autowired
    private SearchBoxTabService searchBoxTabService;

    @Autowired
    private UserAndContentGroupService userAndContentGroupService;
    @Autowired
    private CouponAndSubscriptionPlanService couponAndSubscriptionPlanService;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private DiscountOrdinalService discountOrdinalService;
    @Autowired
    private ManageCouponService manageCouponService;
    @Autowired
    private SearchKeyStatService searchKeyStatService;
    @Autowired
    private SubscriptionDiscountService subscriptionDiscountService;
    @Autowired
    private SubscriptionDiscountSubscriptionService subscriptionDiscountSubscriptionService;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private SubscriptionPlanService subscriptionPlanService;
    @Autowired
    private TransactionService transactionService;
    @Autowired
    private UserAndCouponService userAndCouponService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private PaymentSettingService paymentSettingService;
    @Autowired
    private GakkenTermsAndConditionService gakkenTermsAndConditionService;
    /**
     * Its checkSettingInfo result decides whether GMO shop credentials are accepted when a service
     * is created.
     */
    @Autowired
    private GmoCardHelper gmoCardHelper;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    /**
     * Lists and deletes the Redis sessions of a user group when the user limit shrinks or
     * IP-address login is switched off.
     */
    @Autowired
    private RedisSessionService redisSessionService;
    @Autowired
    private HashTagSettingService hashTagSettingService;
    @Autowired
    private GakkenAwsPaymentService gakkenAwsPaymentService;
    @Autowired
    private SeoSettingsService seoSettingsService;
    /**
     * Finds active companies by domain or by id for getCompanyAndServiceAdmin.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Checks a single-service create request and either returns true or throws
     * ApplicationException; it never returns false. Account-type rules run first, then the payment
     * gateway rules, so a request failing both reports the account problem.
     */
    public boolean validateSingleServiceAdminRequest(SingleServiceAdminCreateRequest serviceAdminRequest){
        // OPEN_TYPE skips every login check, GAKKEN_ID is refused for a single service, and any
        // other account type must state both a Google option and a Microsoft option before their
        // details are checked.
        switch (serviceAdminRequest.getAccountType()) {
            case OPEN_TYPE:
                break;
            case GAKKEN_ID:
                throw new ApplicationException(APIStatus.ERR_ACCOUNT_INVALID);
            default:
                if (serviceAdminRequest.getGoogleOption() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GoogleOption is null");
                }
                if (serviceAdminRequest.getMicrosoftLoginOption() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "MicrosoftLoginOption is null");
                }
                // USERNAME accounts may not use Google login; other Google options remain allowed
                // for them.
                if (serviceAdminRequest.getAccountType().equals(AccountType.USERNAME) && serviceAdminRequest.getGoogleOption().equals(GoogleOption.LOGIN)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Do not support this option");
                }
                // Unless the Google option is NONE, both the id and the secret must be present; a
                // value of only spaces counts as missing because it is trimmed before the empty
                // test.
                if (!serviceAdminRequest.getGoogleOption().equals(GoogleOption.NONE)
                        && (serviceAdminRequest.getGoogleId() == null || serviceAdminRequest.getGoogleId().trim().isEmpty())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Id is null");
                }
                if (!serviceAdminRequest.getGoogleOption().equals(GoogleOption.NONE)
                        && (serviceAdminRequest.getGoogleSecretKey() == null || serviceAdminRequest.getGoogleSecretKey().trim().isEmpty())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Secret Key is null");
                }
                // The Microsoft client id is needed only when its option is something other than
                // NONE, with the same trim rule as the Google values.
                if (!serviceAdminRequest.getMicrosoftLoginOption().equals(MicrosoftLoginOption.NONE)
                        && (serviceAdminRequest.getClientIdMicrosoftSSO() == null || serviceAdminRequest.getClientIdMicrosoftSSO().trim().isEmpty())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ClientIdMicrosoftSSO is null");
                }
                // The sender address is optional; it is validated only when it is non-blank, and
                // the trimmed form is what gets checked.
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    ValidatorUtil.validateEmail(serviceAdminRequest.getEmailSender().trim());
                }
                break;
        }
        // A shown subscription status needs a gateway, and this check runs before the gateway
        // switch below so that the switch never receives null.
        if(serviceAdminRequest.getIsShowSubscriptionStatus() && serviceAdminRequest.getPaymentGateway() == null){
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "PaymentGateway cannot be null");
        }
        // GAKKEN_ID is refused as a gateway whether or not the subscription status is shown.
        if(PaymentGateway.GAKKEN_ID.equals(serviceAdminRequest.getPaymentGateway())){
            throw new ApplicationException(APIStatus.ERR_PAYMENT_GATEWAY_NOT_VALID);
        }
        //Check optionImportUser exist
        Constant.OptionImportUser.getEnum(serviceAdminRequest.getOptionImportUser());

        // Gateway credentials are checked only when subscription status is shown. DRARITO needs
        // a token API key, and GMO needs a shop id and pass.
        if(serviceAdminRequest.getIsShowSubscriptionStatus()){
            // A gateway with no case here, once GAKKEN_ID has been refused above, passes with no
            // credential checks.
            switch (serviceAdminRequest.getPaymentGateway()) {
                case DRARITO:
                    if(serviceAdminRequest.getDraritoTokenApi() == null || serviceAdminRequest.getDraritoTokenApi().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Token Api Key is null or empty");
                    }
                    break;
                case GMO:
                    if(serviceAdminRequest.getGmoShopId() == null || serviceAdminRequest.getGmoShopId().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GmoShopId is null or empty");
                    }
                    if(serviceAdminRequest.getGmoShopPass() == null || serviceAdminRequest.getGmoShopPass().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GmoShopPass is null or empty");
                    }
                    // All four values, client id and secret together with shop id and pass, are
                    // handed to gmoCardHelper in one call; a false answer ends creation with
                    // ERR_GMO_API_SETTING before anything is stored.
                    boolean isCheck = gmoCardHelper.checkSettingInfo(serviceAdminRequest.getClientId(), serviceAdminRequest.getClientSecret(), serviceAdminRequest.getGmoShopId(), serviceAdminRequest.getGmoShopPass());
                    if(!isCheck) {
                        throw new ApplicationException(APIStatus.ERR_GMO_API_SETTING);
                    }
                    break;
            }
        }

        // Reached only when every check passed, so callers can treat any return as success.
        return true;
    }
    /**
     * Builds and saves the ServiceAdmin for a multi-service company from the request. It repeats
     * the import option and gateway credential checks itself, so it can be called without a
     * separate validation step. Name, email and path must be present because they are trimmed
     * unconditionally. The saved entity is returned for the steps that follow.
     */
    public ServiceAdmin createServiceAdmin(ServiceAdminRequest serviceAdminRequest, Company company) {
        // The returned enum is discarded; the call matters only for whatever check getEnum makes
        // on the option value.
        Constant.OptionImportUser.getEnum(serviceAdminRequest.getOptionImportUser());

        // The same gateway credential rules as in validateSingleServiceAdminRequest: DRARITO needs
        // a token API key, and GMO needs a shop id and pass that gmoCardHelper accepts.
        if(serviceAdminRequest.getIsShowSubscriptionStatus()){
            switch (serviceAdminRequest.getPaymentGateway()) {
                case DRARITO:
                    if(serviceAdminRequest.getDraritoTokenApi() == null || serviceAdminRequest.getDraritoTokenApi().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Token Api Key is null or empty");
                    }
                    break;
                case GMO:
                    if(serviceAdminRequest.getGmoShopId() == null || serviceAdminRequest.getGmoShopId().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GmoShopId is null or empty");
                    }
                    if(serviceAdminRequest.getGmoShopPass() == null || serviceAdminRequest.getGmoShopPass().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GmoShopPass is null or empty");
                    }
                    boolean isCheck = gmoCardHelper.checkSettingInfo(serviceAdminRequest.getClientId(), serviceAdminRequest.getClientSecret(), serviceAdminRequest.getGmoShopId(), serviceAdminRequest.getGmoShopPass());
                    if(!isCheck) {
                        throw new ApplicationException(APIStatus.ERR_GMO_API_SETTING);
                    }
                    break;
            }
        }
        ServiceAdmin serviceAdmin = new ServiceAdmin();
        serviceAdmin.setName(serviceAdminRequest.getNameCompanyService().trim());
        serviceAdmin.setEmail(serviceAdminRequest.getEmailUser().trim());
        serviceAdmin.setPath(serviceAdminRequest.getPath().trim());
        // New services start ACTIVE, and allowEmail is always false at creation whatever the
        // request says.
        serviceAdmin.setStatus(Constant.Status.ACTIVE.getValue());
        serviceAdmin.setStrictPassword(serviceAdminRequest.getIsStrictPassword());
        serviceAdmin.setMaxContent(serviceAdminRequest.getMaxContent());
        serviceAdmin.setMaxUser(serviceAdminRequest.getMaxUser());
        serviceAdmin.setAllowEmail(false);
        serviceAdmin.setAccountType(serviceAdminRequest.getAccountType());
        serviceAdmin.setDomainType(serviceAdminRequest.getDomainType());
        serviceAdmin.setActiveForgotPassword(serviceAdminRequest.getIsActiveForgotPassword());
        serviceAdmin.setCancelAccount(serviceAdminRequest.getIsCancelAccount());
        // Each service gets a fresh UUID reference, independent of its database id.
        serviceAdmin.setServiceIdRef(CommonUtil.generateUUID());
        // The tag manager id is stored only when sent, so an absent value leaves the entity's own
        // default.
        if(serviceAdminRequest.getGtmId() != null) {
            serviceAdmin.setGtmId(serviceAdminRequest.getGtmId().trim());
        }
        // The request's send-mail flag is honored only for EMAIL, GAKKEN_ID and ALL accounts; any
        // other type, such as OPEN_TYPE or USERNAME, is forced to false.
        if(!serviceAdmin.getAccountType().equals(AccountType.EMAIL) && !serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && !serviceAdmin.getAccountType().equals(AccountType.ALL)){
            serviceAdmin.setAllowServiceSendMail(false);
        }else {
            serviceAdmin.setAllowServiceSendMail(serviceAdminRequest.getIsAllowServiceSendMail());
        }

        // The withdraw lock is kept only for GAKKEN_ID services; every other type stores false.
        if(serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)){
            serviceAdmin.setSetWithDrawLock(serviceAdminRequest.getIsSetWithDrawLock());
        }else {
            serviceAdmin.setSetWithDrawLock(false);
        }
        // Picks the login setting and the credentials per account type: OPEN_TYPE needs no login,
        // while every other type uses VIEW_PAGE and stores its own provider values.
        switch (serviceAdminRequest.getAccountType()) {
            case OPEN_TYPE:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.NO_REQUIRE.getValue());
                break;
            case GAKKEN_ID:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.VIEW_PAGE.getValue());
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    serviceAdmin.setEmailSender(serviceAdminRequest.getEmailSender().trim());
                }
                // The service code, secret key and privileged access token are required here
                // because each is trimmed without a null check.
                serviceAdmin.setGakkenServiceCode(serviceAdminRequest.getGakkenServiceCode().trim());
                serviceAdmin.setGakkenSecretKey(serviceAdminRequest.getGakkenSecretKey().trim());
                serviceAdmin.setGakkenPrivilegedAccessToken(serviceAdminRequest.getGakkenPrivilegedAccessToken().trim());

                // A missing auto-register flag defaults to true, so new GAKKEN_ID users are
                // registered at login unless the request turns it off.
                if (serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin() != null) {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin());
                } else {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(true);
                }

                // Web-mobile fields are written only when the company supports the mobile app.
                // Within that, the auth key is skipped when blank, while the custom name is stored
                // whenever sent, even if it trims to empty.
                if (company.isSupportMobileApp()) {
                    serviceAdmin.setEnableWebMobile(serviceAdminRequest.getIsEnableWebMobile());
                    if (serviceAdmin.isEnableWebMobile()) {
                        if(StringUtil.isNotNullAndNotEmpty(serviceAdminRequest.getAuthKey())) {
                            serviceAdmin.setAuthKey(serviceAdminRequest.getAuthKey().trim());
                        }
                        if(serviceAdminRequest.getCustomName() != null) {
                            serviceAdmin.setCustomName(serviceAdminRequest.getCustomName().trim());
                        }
                    }
                }
                break;
            default:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.VIEW_PAGE.getValue());
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    serviceAdmin.setEmailSender(serviceAdminRequest.getEmailSender().trim());
                }
                // Google id and secret are trimmed when sent; with the option NONE they may be
                // left out. The Microsoft client id is stored as sent.
                serviceAdmin.setGoogleOption(serviceAdminRequest.getGoogleOption());
                serviceAdmin.setGoogleId(serviceAdminRequest.getGoogleId() == null ? null : serviceAdminRequest.getGoogleId().trim());
                serviceAdmin.setGoogleSecretKey(serviceAdminRequest.getGoogleSecretKey() == null ? null : serviceAdminRequest.getGoogleSecretKey().trim());
                serviceAdmin.setMicrosoftLoginOption(serviceAdminRequest.getMicrosoftLoginOption());
                serviceAdmin.setClientIdMicrosoftSso(serviceAdminRequest.getClientIdMicrosoftSSO());
                break;
        }
        // These flags and the company link are copied for every account type after the switch.
        serviceAdmin.setLoginByIpAddress(serviceAdminRequest.getIsLoginByIpAddress());
        serviceAdmin.setOptionImportUser(serviceAdminRequest.getOptionImportUser());
        serviceAdmin.setShowSubscriptionStatus(serviceAdminRequest.getIsShowSubscriptionStatus());
        serviceAdmin.setCompanyId(company.getId());

        serviceAdminService.save(serviceAdmin);

        return serviceAdmin;
    }

    /**
     * Builds and saves the ServiceAdmin for a single-service company. Name, email and path come
     * from the company rather than the request, the domain type is always FULL_DOMAIN, and the
     * register-user link flag is set. No request checks run here; those for this request type are
     * in validateSingleServiceAdminRequest.
     */
    public ServiceAdmin createSingleServiceAdmin(SingleServiceAdminCreateRequest serviceAdminRequest, Company company) {

        ServiceAdmin serviceAdmin = new ServiceAdmin();
        serviceAdmin.setName(company.getName().trim());
        serviceAdmin.setEmail(company.getEmail().trim());
        // The path is the company domain, which is what getCompanyAndServiceAdmin matches when it
        // looks up a FULL_DOMAIN service by domain.
        serviceAdmin.setPath(company.getDomain().trim());
        serviceAdmin.setStatus(Constant.Status.ACTIVE.getValue());
        serviceAdmin.setStrictPassword(serviceAdminRequest.getIsStrictPassword());
        serviceAdmin.setMaxContent(serviceAdminRequest.getMaxContent());
        serviceAdmin.setMaxUser(serviceAdminRequest.getMaxUser());
        serviceAdmin.setAllowEmail(false);
        serviceAdmin.setAccountType(serviceAdminRequest.getAccountType());
        serviceAdmin.setDomainType(DomainType.FULL_DOMAIN);
        serviceAdmin.setActiveForgotPassword(serviceAdminRequest.getIsActiveForgotPassword());
        serviceAdmin.setCancelAccount(serviceAdminRequest.getIsCancelAccount());
        serviceAdmin.setServiceIdRef(CommonUtil.generateUUID());
        // Only the single-service builder stores the register-user link flag at creation.
        serviceAdmin.setShowLinkRegisterUser(serviceAdminRequest.getIsShowLinkRegisterUser());
        if(serviceAdminRequest.getGtmId() != null) {
            serviceAdmin.setGtmId(serviceAdminRequest.getGtmId().trim());
        }
        if(!serviceAdmin.getAccountType().equals(AccountType.EMAIL) && !serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && !serviceAdmin.getAccountType().equals(AccountType.ALL)){
            serviceAdmin.setAllowServiceSendMail(false);
        }else {
            serviceAdmin.setAllowServiceSendMail(serviceAdminRequest.getIsAllowServiceSendMail());
        }

        if(serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)){
            serviceAdmin.setSetWithDrawLock(serviceAdminRequest.getIsSetWithDrawLock());
        }else {
            serviceAdmin.setSetWithDrawLock(false);
        }
        // Same per-type login and credential rules as createServiceAdmin.
        switch (serviceAdminRequest.getAccountType()) {
            case OPEN_TYPE:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.NO_REQUIRE.getValue());
                break;
            case GAKKEN_ID:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.VIEW_PAGE.getValue());
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    serviceAdmin.setEmailSender(serviceAdminRequest.getEmailSender().trim());
                }
                serviceAdmin.setGakkenServiceCode(serviceAdminRequest.getGakkenServiceCode().trim());
                serviceAdmin.setGakkenSecretKey(serviceAdminRequest.getGakkenSecretKey().trim());
                serviceAdmin.setGakkenPrivilegedAccessToken(serviceAdminRequest.getGakkenPrivilegedAccessToken().trim());

                if (serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin() != null) {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin());
                } else {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(true);
                }

                if (company.isSupportMobileApp()) {
                    serviceAdmin.setEnableWebMobile(serviceAdminRequest.getIsEnableWebMobile());
                    if (serviceAdmin.isEnableWebMobile()) {
                        if(StringUtil.isNotNullAndNotEmpty(serviceAdminRequest.getAuthKey())) {
                            serviceAdmin.setAuthKey(serviceAdminRequest.getAuthKey().trim());
                        }
                        if(serviceAdminRequest.getCustomName() != null) {
                            serviceAdmin.setCustomName(serviceAdminRequest.getCustomName().trim());
                        }
                    }
                }
                break;
            default:
                serviceAdmin.setSettingLogin(Constant.SettingLogin.VIEW_PAGE.getValue());
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    serviceAdmin.setEmailSender(serviceAdminRequest.getEmailSender().trim());
                }
                serviceAdmin.setGoogleOption(serviceAdminRequest.getGoogleOption());
                serviceAdmin.setGoogleId(serviceAdminRequest.getGoogleId() == null ? null : serviceAdminRequest.getGoogleId().trim());
                serviceAdmin.setGoogleSecretKey(serviceAdminRequest.getGoogleSecretKey() == null ? null : serviceAdminRequest.getGoogleSecretKey().trim());
                serviceAdmin.setMicrosoftLoginOption(serviceAdminRequest.getMicrosoftLoginOption());
                // Unlike the Google values, the Microsoft client id is stored as sent, without
                // trimming.
                serviceAdmin.setClientIdMicrosoftSso(serviceAdminRequest.getClientIdMicrosoftSSO());
                break;
        }
        serviceAdmin.setLoginByIpAddress(serviceAdminRequest.getIsLoginByIpAddress());
        serviceAdmin.setOptionImportUser(serviceAdminRequest.getOptionImportUser());
        serviceAdmin.setShowSubscriptionStatus(serviceAdminRequest.getIsShowSubscriptionStatus());
        serviceAdmin.setCompanyId(company.getId());

        serviceAdminService.save(serviceAdmin);

        return serviceAdmin;
    }
    /**
     * Creates the service's active payment setting. A null client id or secret becomes "" (null
     * stores as "", "abc" stays "abc"). The gateway must be non-null, since a Java switch on a
     * null enum throws NullPointerException. DRARITO copies its token, GMO its shop id and pass,
     * GAKKEN_ID stores empty GMO fields, and any other gateway writes no gateway-specific field.
     */
    public PaymentSetting createPaymentSetting(ServiceAdminRequest serviceAdminRequest, ServiceAdmin serviceAdmin){
        PaymentSetting paymentSetting = new PaymentSetting();
        // The company and service ids come from the saved ServiceAdmin, so this runs after that
        // row exists.
        paymentSetting.setCompanyId(serviceAdmin.getCompanyId());
        paymentSetting.setServiceAdminId(serviceAdmin.getId());
        paymentSetting.setActive(true);
        paymentSetting.setPaymentGateway(serviceAdminRequest.getPaymentGateway());
        paymentSetting.setClientId(serviceAdminRequest.getClientId() == null ? "" : serviceAdminRequest.getClientId());
        paymentSetting.setClientSecret(serviceAdminRequest.getClientSecret() == null ? "" : serviceAdminRequest.getClientSecret());
        switch (serviceAdminRequest.getPaymentGateway()){
            case DRARITO:
                paymentSetting.setDraritoTokenApi(serviceAdminRequest.getDraritoTokenApi());
                break;
            case GMO:
                paymentSetting.setGmoShopId(serviceAdminRequest.getGmoShopId());
                paymentSetting.setGmoShopPass(serviceAdminRequest.getGmoShopPass());
                break;
            case GAKKEN_ID:
                paymentSetting.setGmoShopId("");
                paymentSetting.setGmoShopPass("");
                break;
        }
        paymentSettingService.save(paymentSetting);
        return paymentSetting;
    }

    /**
     * Same payment setting construction as createPaymentSetting, fed from a single-service
     * request.
     */
    public PaymentSetting createPaymentSettingForSingleService(SingleServiceAdminCreateRequest serviceAdminRequest, ServiceAdmin serviceAdmin){
        PaymentSetting paymentSetting = new PaymentSetting();
        paymentSetting.setCompanyId(serviceAdmin.getCompanyId());
        paymentSetting.setServiceAdminId(serviceAdmin.getId());
        paymentSetting.setActive(true);
        paymentSetting.setPaymentGateway(serviceAdminRequest.getPaymentGateway());
        paymentSetting.setClientId(serviceAdminRequest.getClientId() == null ? "" : serviceAdminRequest.getClientId());
        paymentSetting.setClientSecret(serviceAdminRequest.getClientSecret() == null ? "" : serviceAdminRequest.getClientSecret());
        switch (serviceAdminRequest.getPaymentGateway()){
            case DRARITO:
                paymentSetting.setDraritoTokenApi(serviceAdminRequest.getDraritoTokenApi());
                break;
            case GMO:
                paymentSetting.setGmoShopId(serviceAdminRequest.getGmoShopId());
                paymentSetting.setGmoShopPass(serviceAdminRequest.getGmoShopPass());
                break;
            case GAKKEN_ID:
                paymentSetting.setGmoShopId("");
                paymentSetting.setGmoShopPass("");
                break;
        }
        paymentSettingService.save(paymentSetting);
        return paymentSetting;
    }

    /**
     * Creates an ACTIVE terms row for the service with empty text, to be filled in later.
     */
    public GakkenTermsAndCondition createGakkenTermsAndCondition(ServiceAdmin serviceAdmin){
        GakkenTermsAndCondition gakkenTermsAndCondition = new GakkenTermsAndCondition();
        gakkenTermsAndCondition.setCompanyId(serviceAdmin.getCompanyId());
        gakkenTermsAndCondition.setServiceAdminId(serviceAdmin.getId());
        gakkenTermsAndCondition.setTermsAndCondition("");
        gakkenTermsAndCondition.setStatus(Constant.Status.ACTIVE.getValue());
        gakkenTermsAndConditionService.save(gakkenTermsAndCondition);
        return gakkenTermsAndCondition;
    }

    /**
     * Creates the service's bookend-backed content group in two remote steps, a content group with
     * the login credentials and then tag data with the API key, saves it locally, and then saves
     * the five built-in groups. If the company has no login credentials or no API key, no remote
     * call is made and the returned ContentGroup is an unsaved, empty object, while the built-in
     * groups are still saved.
     */
    public ContentGroup createContentGroup(ServiceAdminRequest serviceAdminRequest, Company company, Long serviceAdminId, User user) {
        String beContentGroupId = null;
        String name = serviceAdminRequest.getNameContentGroup().trim();
        // A failure in this first remote call has created nothing remotely, so only the local
        // service admin and user are removed.
        try {
            if (company.getBeLoginName() != null && company.getBePassword() != null) {
                beContentGroupId = apiService.createContentGroup(company.getBeLoginName(), company.getBePassword(), name);
            }
        } catch (Exception ex) {
            deleteServiceAdminAndUser(serviceAdminId, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        ContentGroup contentGroup = new ContentGroup();
        // A failure here comes after the remote group exists, so the catch deletes that remote
        // group first and then the local service admin and user.
        try {
            if (company.getApiKey() != null && beContentGroupId != null) {

                BeNpTag beNpTag = apiService.createTagData(company.getApiKey(), name, beContentGroupId);

                contentGroup.setCompanyId(company.getId());
                contentGroup.setServiceAdminId(serviceAdminId);
                contentGroup.setName(name);
                // Two rows of four items is the layout shared by this group and every built-in
                // group below.
                contentGroup.setNumRow(2);
                contentGroup.setItemSize(4);
                contentGroup.setRefCode(CommonUtil.generateCode());
                contentGroup.setType(Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                contentGroup.setBeContentGroupId(beContentGroupId);
                contentGroup.setBeNPTagDataId(beNpTag.getId());
                contentGroup.setShow(true);
                contentGroup.setWrapLine(false);
                contentGroup.setOverLay(false);
                // The bookend-backed group is marked as default and is the only group created here
                // with the watermark explicitly enabled.
                contentGroup.setDefault(true);
                contentGroup.setEnableWatermark(true);
                contentGroupService.saveAndUpdate(contentGroup);
            }
        } catch (Exception ex) {
            //delete content group bookend
            apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), beContentGroupId, null, true);

            deleteServiceAdminAndUser(serviceAdminId, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }

        // The built-in groups, favorites, recently read, new content, recommend and most popular,
        // are told apart by their type constants and carry an empty bookend id, so no remote
        // counterpart is made for them. They are saved outside both try blocks, so a failure here
        // is not rolled back by this method.
        List<ContentGroup> contentGroupList = new ArrayList<>();

        ContentGroup contentGroupFavorites = new ContentGroup();
        contentGroupFavorites.setCompanyId(company.getId());
        contentGroupFavorites.setServiceAdminId(serviceAdminId);
        contentGroupFavorites.setName("お気に入り");
        contentGroupFavorites.setNumRow(2);
        contentGroupFavorites.setBeContentGroupId("");
        contentGroupFavorites.setShow(true);
        contentGroupFavorites.setItemSize(4);
        contentGroupFavorites.setRefCode(CommonUtil.generateCode());
        contentGroupFavorites.setType(Constant.TypeContentGroup.FAVORITES.getValue());

        contentGroupFavorites.setDefault(true);
        contentGroupFavorites.setWrapLine(false);
        contentGroupFavorites.setOverLay(false);
        contentGroupList.add(contentGroupFavorites);

        ContentGroup contentGroupRead = new ContentGroup();
        contentGroupRead.setCompanyId(company.getId());
        contentGroupRead.setServiceAdminId(serviceAdminId);
        contentGroupRead.setName("最近閲覧");
        contentGroupRead.setNumRow(2);
        contentGroupRead.setShow(true);
        contentGroupRead.setBeContentGroupId("");
        contentGroupRead.setItemSize(4);
        contentGroupRead.setRefCode(CommonUtil.generateCode());
        contentGroupRead.setType(Constant.TypeContentGroup.RECENTLY_READ.getValue());

        contentGroupRead.setWrapLine(false);
        contentGroupRead.setOverLay(false);
        contentGroupRead.setDefault(true);
        contentGroupList.add(contentGroupRead);

        ContentGroup contentGroupNewContent = new ContentGroup();
        contentGroupNewContent.setCompanyId(company.getId());
        contentGroupNewContent.setServiceAdminId(serviceAdminId);
        contentGroupNewContent.setName("新規");
        contentGroupNewContent.setNumRow(2);
        contentGroupNewContent.setBeContentGroupId("");
        contentGroupNewContent.setShow(true);
        contentGroupNewContent.setItemSize(4);
        contentGroupNewContent.setRefCode(CommonUtil.generateCode());
        // Thirty is the default value of periodForNewContent for the new-content group.
        contentGroupNewContent.setPeriodForNewContent(30);
        contentGroupNewContent.setType(Constant.TypeContentGroup.NEW_CONTENT.getValue());

        contentGroupNewContent.setDefault(true);
        contentGroupNewContent.setWrapLine(false);
        contentGroupNewContent.setOverLay(false);
        contentGroupList.add(contentGroupNewContent);

        ContentGroup contentGroupRecommend = new ContentGroup();
        contentGroupRecommend.setCompanyId(company.getId());
        contentGroupRecommend.setServiceAdminId(serviceAdminId);
        contentGroupRecommend.setName("おすすめ");
        contentGroupRecommend.setNumRow(2);
        contentGroupRecommend.setBeContentGroupId("");
        contentGroupRecommend.setShow(true);
        contentGroupRecommend.setRefCode(CommonUtil.generateCode());
        contentGroupRecommend.setItemSize(4);
        contentGroupRecommend.setType(Constant.TypeContentGroup.RECOMMEND.getValue());
        contentGroupRecommend.setDefault(true);
        contentGroupRecommend.setWrapLine(false);
        contentGroupRecommend.setOverLay(false);
        contentGroupList.add(contentGroupRecommend);

        ContentGroup contentGroupMostPopular = new ContentGroup();
        contentGroupMostPopular.setCompanyId(company.getId());
        contentGroupMostPopular.setServiceAdminId(serviceAdminId);
        contentGroupMostPopular.setName("人気");
        contentGroupMostPopular.setNumRow(2);
        contentGroupMostPopular.setBeContentGroupId("");
        contentGroupMostPopular.setShow(true);
        contentGroupMostPopular.setItemSize(4);
        contentGroupMostPopular.setRefCode(CommonUtil.generateCode());
        // The most-popular group starts with a measuring period of 30 and shows 12 contents.
        contentGroupMostPopular.setPeriodToMeasurePopularity(30);
        contentGroupMostPopular.setNumberOfContentsToDisplay(12);
        contentGroupMostPopular.setType(Constant.TypeContentGroup.MOST_POPULAR.getValue());

        contentGroupMostPopular.setDefault(true);
        contentGroupMostPopular.setWrapLine(false);
        contentGroupMostPopular.setOverLay(false);
        contentGroupList.add(contentGroupMostPopular);

        contentGroupService.saveAll(contentGroupList);

        // The bookend-backed group is returned, not the built-in ones, because createUserGroup
        // links user groups to this group and deletes its remote counterpart on failure.
        return contentGroup;
    }

    /**
     * Same two-step remote creation, rollback and five built-in groups as createContentGroup,
     * taking its group name from a single-service request.
     */
    public ContentGroup createContentGroupForSingleService(SingleServiceAdminCreateRequest serviceAdminRequest, Company company, Long serviceAdminId, User user) {
        String beContentGroupId = null;
        String name = serviceAdminRequest.getNameContentGroup().trim();
        try {
            if (company.getBeLoginName() != null && company.getBePassword() != null) {
                beContentGroupId = apiService.createContentGroup(company.getBeLoginName(), company.getBePassword(), name);
            }
        } catch (Exception ex) {
            deleteServiceAdminAndUser(serviceAdminId, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        ContentGroup contentGroup = new ContentGroup();
        try {
            // As in createContentGroup, missing credentials or an API key skip the remote steps
            // and leave the returned group unsaved.
            if (company.getApiKey() != null && beContentGroupId != null) {

                BeNpTag beNpTag = apiService.createTagData(company.getApiKey(), name, beContentGroupId);

                contentGroup.setCompanyId(company.getId());
                contentGroup.setServiceAdminId(serviceAdminId);
                contentGroup.setName(name);
                contentGroup.setNumRow(2);
                contentGroup.setItemSize(4);
                contentGroup.setRefCode(CommonUtil.generateCode());
                contentGroup.setType(Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                contentGroup.setBeContentGroupId(beContentGroupId);
                contentGroup.setBeNPTagDataId(beNpTag.getId());
                contentGroup.setShow(true);
                contentGroup.setWrapLine(false);
                contentGroup.setOverLay(false);
                contentGroup.setDefault(true);
                contentGroup.setEnableWatermark(true);
                contentGroupService.saveAndUpdate(contentGroup);
            }
        } catch (Exception ex) {
            //delete content group bookend
            apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), beContentGroupId, null, true);

            deleteServiceAdminAndUser(serviceAdminId, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }

        List<ContentGroup> contentGroupList = new ArrayList<>();

        ContentGroup contentGroupFavorites = new ContentGroup();
        contentGroupFavorites.setCompanyId(company.getId());
        contentGroupFavorites.setServiceAdminId(serviceAdminId);
        contentGroupFavorites.setName("お気に入り");
        contentGroupFavorites.setNumRow(2);
        contentGroupFavorites.setBeContentGroupId("");
        contentGroupFavorites.setShow(true);
        contentGroupFavorites.setItemSize(4);
        contentGroupFavorites.setRefCode(CommonUtil.generateCode());
        contentGroupFavorites.setType(Constant.TypeContentGroup.FAVORITES.getValue());

        contentGroupFavorites.setDefault(true);
        contentGroupFavorites.setWrapLine(false);
        contentGroupFavorites.setOverLay(false);
        contentGroupList.add(contentGroupFavorites);

        ContentGroup contentGroupRead = new ContentGroup();
        contentGroupRead.setCompanyId(company.getId());
        contentGroupRead.setServiceAdminId(serviceAdminId);
        contentGroupRead.setName("最近閲覧");
        contentGroupRead.setNumRow(2);
        contentGroupRead.setShow(true);
        contentGroupRead.setBeContentGroupId("");
        contentGroupRead.setItemSize(4);
        contentGroupRead.setRefCode(CommonUtil.generateCode());
        contentGroupRead.setType(Constant.TypeContentGroup.RECENTLY_READ.getValue());

        contentGroupRead.setWrapLine(false);
        contentGroupRead.setOverLay(false);
        contentGroupRead.setDefault(true);
        contentGroupList.add(contentGroupRead);

        ContentGroup contentGroupNewContent = new ContentGroup();
        contentGroupNewContent.setCompanyId(company.getId());
        contentGroupNewContent.setServiceAdminId(serviceAdminId);
        contentGroupNewContent.setName("新規");
        contentGroupNewContent.setNumRow(2);
        contentGroupNewContent.setBeContentGroupId("");
        contentGroupNewContent.setShow(true);
        contentGroupNewContent.setItemSize(4);
        contentGroupNewContent.setRefCode(CommonUtil.generateCode());
        contentGroupNewContent.setPeriodForNewContent(30);
        contentGroupNewContent.setType(Constant.TypeContentGroup.NEW_CONTENT.getValue());

        contentGroupNewContent.setDefault(true);
        contentGroupNewContent.setWrapLine(false);
        contentGroupNewContent.setOverLay(false);
        contentGroupList.add(contentGroupNewContent);

        ContentGroup contentGroupRecommend = new ContentGroup();
        contentGroupRecommend.setCompanyId(company.getId());
        contentGroupRecommend.setServiceAdminId(serviceAdminId);
        contentGroupRecommend.setName("おすすめ");
        contentGroupRecommend.setNumRow(2);
        contentGroupRecommend.setBeContentGroupId("");
        contentGroupRecommend.setShow(true);
        contentGroupRecommend.setRefCode(CommonUtil.generateCode());
        contentGroupRecommend.setItemSize(4);
        contentGroupRecommend.setType(Constant.TypeContentGroup.RECOMMEND.getValue());
        contentGroupRecommend.setDefault(true);
        contentGroupRecommend.setWrapLine(false);
        contentGroupRecommend.setOverLay(false);
        contentGroupList.add(contentGroupRecommend);

        ContentGroup contentGroupMostPopular = new ContentGroup();
        contentGroupMostPopular.setCompanyId(company.getId());
        contentGroupMostPopular.setServiceAdminId(serviceAdminId);
        contentGroupMostPopular.setName("人気");
        contentGroupMostPopular.setNumRow(2);
        contentGroupMostPopular.setBeContentGroupId("");
        contentGroupMostPopular.setShow(true);
        contentGroupMostPopular.setItemSize(4);
        contentGroupMostPopular.setRefCode(CommonUtil.generateCode());
        contentGroupMostPopular.setPeriodToMeasurePopularity(30);
        contentGroupMostPopular.setNumberOfContentsToDisplay(12);
        contentGroupMostPopular.setType(Constant.TypeContentGroup.MOST_POPULAR.getValue());

        contentGroupMostPopular.setDefault(true);
        contentGroupMostPopular.setWrapLine(false);
        contentGroupMostPopular.setOverLay(false);
        contentGroupList.add(contentGroupMostPopular);

        contentGroupService.saveAll(contentGroupList);

        return contentGroup;
    }

    /**
     * Creates the service's default user group. It first creates a bookend staff account and an
     * API key for it, then saves the group locally and links it to contentGroup. Any failure
     * inside the try deletes the bookend content group, every local content group of the service,
     * the user and the service admin, marks a saved group INACTIVE, deletes a created staff, and
     * then throws ERR_BOOKEND.
     */
    public void createUserGroup(ServiceAdminRequest serviceAdminRequest, Company company, Long serviceAdminId, ContentGroup contentGroup, User user) {
        // The trimmed request name is used for both the bookend staff and the local group.
        String name = serviceAdminRequest.getNameUserGroup().trim();
        // An empty table gives a null maximum, treated as 0. The prefix joins the company id and
        // this maximum; for company 7 and max id 41 it reads "com7ug41".
        Long maxId = userGroupService.findMaxId();
        maxId = maxId == null ? 0L : maxId;
        String loginIdPrefix = "com" + company.getId() + "ug" + maxId;

        UserGroup userGroup = new UserGroup();
        String expiredTokenTimeout = appConfig.expiredTokenTimeout;
        // The timeout is parsed outside the try, so a non-integer configuration value throws
        // NumberFormatException before any bookend call and without any rollback. As a worked
        // case, 1800000 ms gives 1800000 / 60000 = 30 minutes, and integer division floors 90000
        // to 1.
        int defaultExpireTime = Integer.parseInt(expiredTokenTimeout);
        // milliseconds to minutes
        int expiryPeriodNumber = (defaultExpireTime / 60000);
        // The staff reference stays null until creation succeeds, which is how
        // releaseUserGroupAndStaff decides whether a remote staff needs deleting.
        Staff staff = null;
        try {
            // The staff is created under the company's API key with the company staff role, and
            // the request's maxUser is passed along.
            staff = apiService.createStaff(company.getApiKey(), name, company.getStaffRoleId(), loginIdPrefix, company.getBeWebsiteHost(), serviceAdminRequest.getMaxUser());

            String apiKey = apiService.createAPIKey(staff.getLoginId(), staff.getDefaultPassword(), "0.0.0.0/0", serviceAdminRequest.getMaxUser(), expiryPeriodNumber);

            userGroup.setCompanyId(company.getId());
            userGroup.setServiceAdminId(serviceAdminId);
            userGroup.setName(name);
            userGroup.setMaxUser(serviceAdminRequest.getMaxUser());
            userGroup.setOptionLogin(Constant.OptionLogin.LOGIN_BY_ID_PASSWORD.getValue());
            // The session count starts equal to the user limit; updateSingleService keeps the two
            // equal whenever it changes the limit.
            userGroup.setSession(serviceAdminRequest.getMaxUser());
            userGroup.setStatus(Constant.Status.ACTIVE.getValue());
            userGroup.setLoginType(Constant.UserLoginType.NONE.getLevel());
            userGroup.setDefault(true);
            userGroup.setExpiryPeriodNumber(expiryPeriodNumber);
            userGroup.setRefCode(CommonUtil.generateCode());
            userGroup.setStaffId(staff.getId());
            userGroup.setStaffRoleId(staff.getStaffRoleId());
            userGroup.setStaffLoginId(staff.getLoginId());
            // The staff login, password and API key are kept on the group because later
            // updateAPIKey and closeSession calls are made with them.
            userGroup.setStaffPassword(staff.getDefaultPassword());
            userGroup.setStaffApiKey(apiKey);

            // Saved before linking; if linking fails, releaseUserGroupAndStaff reads getId() to
            // tell whether a stored row must be marked INACTIVE.
            userGroupService.saveAndUpdate(userGroup);

            List<ContentGroup> contentGroupList = new ArrayList<>();
            contentGroupList.add(contentGroup);
            userGroupAndContentGroupHelper.addUserGroupToContentGroup(contentGroupList, userGroup, company, serviceAdminId);
        } catch (Exception ex) {
            // Local and remote content groups, the user and the service admin are removed first,
            // then the group and the staff are released, and only then is ERR_BOOKEND thrown.
            deleteServiceAdminAndUserAndUserGroup(company, serviceAdminId, user, contentGroup);
            releaseUserGroupAndStaff(company, userGroup, staff);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
    }

    /**
     * Same staff, API key, default group and rollback sequence as createUserGroup, driven by a
     * single-service request.
     */
    public void createUserGroupForSingleService(SingleServiceAdminCreateRequest serviceAdminRequest, Company company, Long serviceAdminId, ContentGroup contentGroup, User user) {
        String name = serviceAdminRequest.getNameUserGroup().trim();
        Long maxId = userGroupService.findMaxId();
        maxId = maxId == null ? 0L : maxId;
        String loginIdPrefix = "com" + company.getId() + "ug" + maxId;

        UserGroup userGroup = new UserGroup();
        String expiredTokenTimeout = appConfig.expiredTokenTimeout;
        int defaultExpireTime = Integer.parseInt(expiredTokenTimeout);
        // milliseconds to minutes
        int expiryPeriodNumber = (defaultExpireTime / 60000);
        Staff staff = null;
        try {
            staff = apiService.createStaff(company.getApiKey(), name, company.getStaffRoleId(), loginIdPrefix, company.getBeWebsiteHost(), serviceAdminRequest.getMaxUser());

            String apiKey = apiService.createAPIKey(staff.getLoginId(), staff.getDefaultPassword(), "0.0.0.0/0", serviceAdminRequest.getMaxUser(), expiryPeriodNumber);

            userGroup.setCompanyId(company.getId());
            userGroup.setServiceAdminId(serviceAdminId);
            userGroup.setName(name);
            userGroup.setMaxUser(serviceAdminRequest.getMaxUser());
            userGroup.setOptionLogin(Constant.OptionLogin.LOGIN_BY_ID_PASSWORD.getValue());
            userGroup.setSession(serviceAdminRequest.getMaxUser());
            userGroup.setStatus(Constant.Status.ACTIVE.getValue());
            userGroup.setLoginType(Constant.UserLoginType.NONE.getLevel());
            userGroup.setDefault(true);
            userGroup.setExpiryPeriodNumber(expiryPeriodNumber);
            userGroup.setRefCode(CommonUtil.generateCode());
            userGroup.setStaffId(staff.getId());
            userGroup.setStaffRoleId(staff.getStaffRoleId());
            userGroup.setStaffLoginId(staff.getLoginId());
            userGroup.setStaffPassword(staff.getDefaultPassword());
            userGroup.setStaffApiKey(apiKey);

            userGroupService.saveAndUpdate(userGroup);

            List<ContentGroup> contentGroupList = new ArrayList<>();
            contentGroupList.add(contentGroup);
            userGroupAndContentGroupHelper.addUserGroupToContentGroup(contentGroupList, userGroup, company, serviceAdminId);
        } catch (Exception ex) {
            deleteServiceAdminAndUserAndUserGroup(company, serviceAdminId, user, contentGroup);
            releaseUserGroupAndStaff(company, userGroup, staff);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
    }

    /**
     * Rollback of a failed default user group: a saved group is marked INACTIVE and a created
     * staff is deleted.
     */
    private void releaseUserGroupAndStaff(Company company, UserGroup userGroup, Staff staff) {
        // A null id means saveAndUpdate never ran, so there is no row to deactivate.
        if (userGroup.getId() != null) {
            userGroup.setStatus(Constant.Status.INACTIVE.getValue());
            userGroupService.saveAndUpdate(userGroup);
        }
        // Staff stays null when createStaff itself threw, in which case no remote delete is
        // attempted.
        if (staff != null) {
            apiService.deleteStaff(company.getApiKey(), company.getBeWebsiteHost(), staff.getId());
        }
    }

    /**
     * Resolves which service id a caller may act on. A SERVICE_ADMIN may only name its own
     * service: service admin 5 asking for 6 gets ERR_FORBIDDEN, and a null id also ends in
     * ERR_FORBIDDEN because equals(null) is false. Any other role must supply a non-null id or
     * gets ERR_BAD_PARAMS. The result is unboxed to a primitive long.
     */
    public long checkPermissionCompany(Long id, AuthUser authUser) {
        if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole())) {
            if (!authUser.getServiceAdminId().equals(id)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            id = authUser.getServiceAdminId();
        } else {
            if (id == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
            }
        }
        return id;
    }

    /**
     * Creates the service's page title row with no title set.
     */
    public void createPageTitle(Company company, long serviceAdminId) {
        PageTitle newPageTitle = new PageTitle();
        newPageTitle.setCompanyId(company.getId());
        newPageTitle.setServiceAdminId(serviceAdminId);
        newPageTitle.setTitlePage(null);
        pageTitleService.saveAndUpdate(newPageTitle);
    }

    /**
     * Default layout: thumbnail view, full-screen search and sidebar shown, ACTIVE.
     */
    public void createLayoutSetting(Company company, long serviceAdminId) {
        LayoutSetting layoutSetting = new LayoutSetting();
        layoutSetting.setCompanyId(company.getId());
        layoutSetting.setServiceAdminId(serviceAdminId);
        layoutSetting.setViewPage(Constant.ViewPage.VIEW_THUMBNAIL.getValue());
        layoutSetting.setFullScreenSearch(true);
        layoutSetting.setStatus(Constant.Status.ACTIVE.getValue());
        layoutSetting.setShowSidebar(true);
        layoutSettingService.saveAndUpdate(layoutSetting);
    }

    /**
     * The tab setting is saved before the button is attached, so its id can be passed to
     * createRelativeButton.
     */
    public void createTabSetting(Company company, long serviceAdminId) {
        TabSetting tabSetting = new TabSetting();
        tabSetting.setCompanyId(company.getId());
        tabSetting.setServiceAdminId(serviceAdminId);
        tabSetting.setStatus(Constant.Status.ACTIVE.getValue());
        tabSettingService.saveAndUpdate(tabSetting);
        Button buttonSearch = buttonHelper.createButton(company.getId(), serviceAdminId, "Search", "#333333", null, "#ffffff", null, null, null, null, null, null, true);
        // The tab setting id goes in the fifth argument, while createContentSearchResultSetting
        // and createSearchResultSetting pass their own setting ids in the fourth and third.
        buttonHelper.createRelativeButton(Constant.ActionType.SEARCH.getValue(), buttonSearch.getId(), null, null, tabSetting.getId(), "検索", company.getId(), serviceAdminId);
    }

    /**
     * Creates two ACTIVE SEO rows, one for the DEFAULT page type and one for DETAILS, with
     * identical title and description. Their ids are random UUIDs assigned here rather than by the
     * store.
     */
    public void createSeoSettings(long companyId, long serviceAdminId) {

        SeoSettings seoSettingDefault = new SeoSettings();
        seoSettingDefault.setId(CommonUtil.generateUUID());
        seoSettingDefault.setCompanyId(companyId);
        seoSettingDefault.setServiceAdminId(serviceAdminId);
        seoSettingDefault.setStatus(Constant.Status.ACTIVE.getValue());
        seoSettingDefault.setTypePage(Constant.PageType.DEFAULT);
        seoSettingDefault.setTitle("Unlimited Reading Service Console");
        seoSettingDefault.setMetaDescription("Unlimited Reading Service Console");

        SeoSettings seoSettingDetail = new SeoSettings();
        seoSettingDetail.setId(CommonUtil.generateUUID());
        seoSettingDetail.setCompanyId(companyId);
        seoSettingDetail.setServiceAdminId(serviceAdminId);
        seoSettingDetail.setStatus(Constant.Status.ACTIVE.getValue());
        seoSettingDetail.setTypePage(Constant.PageType.DETAILS);
        seoSettingDetail.setTitle("Unlimited Reading Service Console");
        seoSettingDetail.setMetaDescription("Unlimited Reading Service Console");

        seoSettingsService.save(seoSettingDefault);
        seoSettingsService.save(seoSettingDetail);
    }


    /**
     * Saves the content search result setting and attaches a view-book button to it. The button is
     * returned because createSearchResultSetting reuses it, so this method must run first.
     */
    public Button createContentSearchResultSetting(Company company, long serviceAdminId) {
        ContentSearchResultSetting contentSearchResultSetting = new ContentSearchResultSetting();
        contentSearchResultSetting.setCompanyId(company.getId());
        contentSearchResultSetting.setContentLayoutDetail(ContentLayoutDetailType.SIMPLE);
        contentSearchResultSetting.setServiceAdminId(serviceAdminId);
        contentSearchResultSetting.setStatus(Constant.Status.ACTIVE.getValue());
        contentSearchResultSetting.setShowSidebar(true);
        contentSearchResultSettingService.saveAndUpdate(contentSearchResultSetting);
        Button buttonViewBook = buttonHelper.createButton(company.getId(), serviceAdminId, "View Book", "#e26042",
            "#e26042", "#ffffff", null, null, null, null, null, null, true);
        buttonHelper.createRelativeButton(Constant.ActionType.VIEW_BOOK.getValue(), buttonViewBook.getId(), null, contentSearchResultSetting.getId(), null, "この本を読む", company.getId(), serviceAdminId);
        return buttonViewBook;
    }

    /**
     * Creates a hidden MESSAGE banner with font size 16 and height 60; the mobile height is left
     * null.
     */
    public void createBanner(Company company, long serviceAdminId) {
        Banner banner = new Banner();
        banner.setCompanyId(company.getId());
        banner.setServiceAdminId(serviceAdminId);
        banner.setTypeBanner(Constant.TypeBanner.MESSAGE.getValue());
        banner.setFontSize(16);
        banner.setHeightBanner(60);
        banner.setMobileBannerHeight(null);
        banner.setShow(false);
        bannerService.saveAndUpdate(banner);
    }

    /**
     * The list holds one title sort for the home page, marked as the default, at ordinal 2.
     */
    public void createSortField(Company company, long serviceAdminId) {
        List<SortField> sortFields = new ArrayList<>();
        SortField sortFieldTitle = new SortField();
        sortFieldTitle.setCompanyId(company.getId());
        sortFieldTitle.setServiceAdminId(serviceAdminId);
        sortFieldTitle.setOrdinalNumber(2);

        sortFieldTitle.setField(Constant.SortBy.TITLE.getValue());
        sortFieldTitle.setType(Constant.SortFieldType.SORT_FIELD_HOME.getValue());
        sortFieldTitle.setTitle("題名順");
        sortFieldTitle.setDefault(true);
        sortFields.add(sortFieldTitle);

        sortFieldService.saveAll(sortFields);
    }

    /**
     * Saves the search result setting first so its id exists, then attaches a new detail button
     * and the shared view-book button to it, and finally saves six result fields. The fields have
     * ordinals 1 to 6 in the order title, author, PARAM_2, distributor name, PARAM_3, PARAM_1;
     * each has size 6 and its label hidden.
     */
    public void createSearchResultSetting(Company company, Button buttonViewBook, long serviceAdminId) {
        SearchResultSetting searchResultSetting = new SearchResultSetting();
        searchResultSetting.setDisplaySearchResults(1);
        searchResultSetting.setPagingPosition(1);
        searchResultSetting.setSortedContentFields("1");
        searchResultSetting.setCompanyId(company.getId());
        searchResultSetting.setServiceAdminId(serviceAdminId);
        searchResultSettingService.saveAndUpdate(searchResultSetting);
        Button buttonDetail = buttonHelper.createButton(company.getId(), serviceAdminId, "View Detail", "#ffffff",
            "#3d993a", "#1d7d1d", null, null, null, null, null, null, true);
        buttonHelper.createRelativeButton(Constant.ActionType.DETAIL_VIEW.getValue(), buttonDetail.getId(), searchResultSetting.getId(), null, null,  "書誌情報", company.getId(), serviceAdminId);
        buttonHelper.createRelativeButton(Constant.ActionType.VIEW_BOOK.getValue(), buttonViewBook.getId(), searchResultSetting.getId(), null, null, "この本を読む", company.getId(), serviceAdminId);
        List<ContentSearchResult> contentSearchResultList = new ArrayList<>();
        // title
        ContentSearchResult csrTitle = new ContentSearchResult();
        csrTitle.setCompanyId(company.getId());
        csrTitle.setServiceAdminId(serviceAdminId);
        csrTitle.setSearchResultId(searchResultSetting.getId());
        csrTitle.setOrdinalNumber(1);
        csrTitle.setSize(6);
        csrTitle.setField(Constant.SearchField.TITLE.getValue());
        csrTitle.setTitle("書名");
        csrTitle.setShowLabel(false);
        contentSearchResultList.add(csrTitle);
        // author
        ContentSearchResult csrAuthor = new ContentSearchResult();
        csrAuthor.setCompanyId(company.getId());
        csrAuthor.setServiceAdminId(serviceAdminId);
        csrAuthor.setSearchResultId(searchResultSetting.getId());
        csrAuthor.setOrdinalNumber(2);
        csrAuthor.setSize(6);
        csrAuthor.setField(Constant.SearchField.AUTHOR.getValue());
        csrAuthor.setTitle("著者名");
        csrAuthor.setShowLabel(false);
        contentSearchResultList.add(csrAuthor);
        // param_2
        ContentSearchResult csrParam2 = new ContentSearchResult();
        csrParam2.setCompanyId(company.getId());
        csrParam2.setServiceAdminId(serviceAdminId);
        csrParam2.setSearchResultId(searchResultSetting.getId());
        csrParam2.setOrdinalNumber(3);
        csrParam2.setSize(6);
        csrParam2.setField(Constant.SearchField.PARAM_2.getValue());
        csrParam2.setTitle("判型");
        csrParam2.setShowLabel(false);
        contentSearchResultList.add(csrParam2);

        ContentSearchResult csrDistributor = new ContentSearchResult();
        csrDistributor.setCompanyId(company.getId());
        csrDistributor.setServiceAdminId(serviceAdminId);
        csrDistributor.setSearchResultId(searchResultSetting.getId());
        csrDistributor.setOrdinalNumber(4);
        csrDistributor.setSize(6);
        csrDistributor.setField(Constant.SearchField.DISTRIBUTOR_NAME.getValue());
        csrDistributor.setTitle("出版社");
        csrDistributor.setShowLabel(false);
        contentSearchResultList.add(csrDistributor);

        // param_3
        ContentSearchResult csrParam3 = new ContentSearchResult();
        csrParam3.setCompanyId(company.getId());
        csrParam3.setServiceAdminId(serviceAdminId);
        csrParam3.setSearchResultId(searchResultSetting.getId());
        csrParam3.setOrdinalNumber(5);
        csrParam3.setSize(6);
        csrParam3.setField(Constant.SearchField.PARAM_3.getValue());
        csrParam3.setTitle("ジャンル");
        csrParam3.setShowLabel(false);
        contentSearchResultList.add(csrParam3);
        // param_1
        ContentSearchResult csrParam1 = new ContentSearchResult();
        csrParam1.setCompanyId(company.getId());
        csrParam1.setServiceAdminId(serviceAdminId);
        csrParam1.setSearchResultId(searchResultSetting.getId());
        csrParam1.setOrdinalNumber(6);
        csrParam1.setSize(6);
        csrParam1.setField(Constant.SearchField.PARAM_1.getValue());
        csrParam1.setTitle("出版年月");
        csrParam1.setShowLabel(false);
        contentSearchResultList.add(csrParam1);
        // The six field rows are saved together in one call after the list is complete.
        contentSearchResultService.saveAndUpdate(contentSearchResultList);
    }

    /**
     * Default watermark: enabled, black, font size 50, at bottom-center.
     */
    public void createWatermark(Long companyId, long serviceAdminId) {
        Watermark watermark = new Watermark();
        watermark.setCompanyId(companyId);
        watermark.setServiceAdminId(serviceAdminId);
        watermark.setDefaultWatermark(Constant.DefaultWatermark.DEFAULT.getValue());
        watermark.setColor("#000000");
        watermark.setEnableWatermark(true);
        watermark.setFontSize(50);
        watermark.setPosition("bottom-center");
        watermarkService.save(watermark);
    }

    /**
     * Creates eight email template rows for the service, one per sent-email type. The
     * forgot-password and register-user rows get empty English and Japanese texts; those two plus
     * cancel-subscription and cancel-user-account are flagged default. The renewal-fail,
     * confirm-order, notify-renewal and payment-process rows get only their ids and type.
     */
    public void createCustomSentEmail(Long companyId, Long serviceAdminId) {
        List<CustomSentEmail> customSentEmails = new ArrayList<>();
        CustomSentEmail customSentEmail = new CustomSentEmail();
        customSentEmail.setCompanyId(companyId);
        customSentEmail.setServiceAdminId(serviceAdminId);
        customSentEmail.setSubjectEn("");
        customSentEmail.setBodyEn("");
        customSentEmail.setSubjectJa("");
        customSentEmail.setBodyJa("");
        customSentEmail.setDefault(true);
        customSentEmail.setType(Constant.SentEmailType.FORGOT_PASSWORD.getValue());

        CustomSentEmail customSentEmail1 = new CustomSentEmail();
        customSentEmail1.setCompanyId(companyId);
        customSentEmail1.setServiceAdminId(serviceAdminId);
        customSentEmail1.setType(Constant.SentEmailType.RENEWAL_FAIL.getValue());

        CustomSentEmail customSentEmail2 = new CustomSentEmail();
        customSentEmail2.setCompanyId(companyId);
        customSentEmail2.setServiceAdminId(serviceAdminId);
        customSentEmail2.setType(Constant.SentEmailType.CONFIRM_ORDER.getValue());

        CustomSentEmail customSentEmail3 = new CustomSentEmail();
        customSentEmail3.setCompanyId(companyId);
        customSentEmail3.setServiceAdminId(serviceAdminId);
        customSentEmail3.setType(Constant.SentEmailType.NOTIFY_RENEWAL.getValue());

        CustomSentEmail customSentEmailPaymentProcess = new CustomSentEmail();
        customSentEmailPaymentProcess.setCompanyId(companyId);
        customSentEmailPaymentProcess.setServiceAdminId(serviceAdminId);
        customSentEmailPaymentProcess.setType(Constant.SentEmailType.PAYMENT_PROCESS.getValue());

        CustomSentEmail customSentEmailCancelSubscription = new CustomSentEmail();
        customSentEmailCancelSubscription.setCompanyId(companyId);
        customSentEmailCancelSubscription.setServiceAdminId(serviceAdminId);
        customSentEmailCancelSubscription.setDefault(true);
        customSentEmailCancelSubscription.setType(Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());

        CustomSentEmail customSentEmailCancelUserAccount = new CustomSentEmail();
        customSentEmailCancelUserAccount.setCompanyId(companyId);
        customSentEmailCancelUserAccount.setServiceAdminId(serviceAdminId);
        customSentEmailCancelUserAccount.setDefault(true);
        customSentEmailCancelUserAccount.setType(Constant.SentEmailType.CANCEL_USER_ACCOUNT.getValue());

        CustomSentEmail customSentEmailRegisterUser = new CustomSentEmail();
        customSentEmailRegisterUser.setCompanyId(companyId);
        customSentEmailRegisterUser.setServiceAdminId(serviceAdminId);
        customSentEmailRegisterUser.setSubjectEn("");
        customSentEmailRegisterUser.setBodyEn("");
        customSentEmailRegisterUser.setSubjectJa("");
        customSentEmailRegisterUser.setBodyJa("");
        customSentEmailRegisterUser.setDefault(true);
        customSentEmailRegisterUser.setType(Constant.SentEmailType.REGISTER_USER.getValue());

        // The rows are added in a different order from the one they were built in; all eight go
        // into a single saveAll.
        customSentEmails.add(customSentEmail);
        customSentEmails.add(customSentEmail1);
        customSentEmails.add(customSentEmail2);
        customSentEmails.add(customSentEmail3);
        customSentEmails.add(customSentEmailCancelUserAccount);
        customSentEmails.add(customSentEmailCancelSubscription);
        customSentEmails.add(customSentEmailPaymentProcess);
        customSentEmails.add(customSentEmailRegisterUser);
        customSentEmailService.saveAll(customSentEmails);
    }

    /**
     * Rollback for the content group steps: the service admin row is deleted by id first, then the
     * user.
     */
    public void deleteServiceAdminAndUser(Long serviceAdminId, User user) {
        serviceAdminService.deleteById(serviceAdminId);
        userService.deleteUser(user);
    }

    /**
     * Rollback for the user group steps. The remote delete uses the passed group's bookend id. The
     * service's local groups are then fetched, the passed group is appended so it is deleted even
     * when the query does not return it, and everything is deleted before the user and the service
     * admin.
     */
    private void deleteServiceAdminAndUserAndUserGroup(Company company, Long serviceAdminId, User user, ContentGroup contentGroup) {

        //delete content group bookend
        apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), null, true);

        List<ContentGroup> contentGroupList = contentGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        contentGroupList.add(contentGroup);

        contentGroupService.deleteAll(contentGroupList);

        userService.deleteUser(user);
        serviceAdminService.deleteById(serviceAdminId);
    }

    /**
     * Passes the same company and service ids to updateServiceAdminId on each service in turn,
     * covering settings, content, coupon, subscription, tab, transaction, group and user data.
     */
    public void updateAllDataServiceAdminId(Long companyId, Long serviceAdminId) {
        bannerService.updateServiceAdminId(companyId, serviceAdminId);
        bodyService.updateServiceAdminId(companyId, serviceAdminId);
        buttonService.updateServiceAdminId(companyId, serviceAdminId);
        contentAndContentGroupService.updateServiceAdminId(companyId, serviceAdminId);
        contentDetailParamService.updateServiceAdminId(companyId, serviceAdminId);
        contentGroupService.updateServiceAdminId(companyId, serviceAdminId);
        contentMostPopularService.updateServiceAdminId(companyId, serviceAdminId);
        contentSearchResultService.updateServiceAdminId(companyId, serviceAdminId);
        contentSearchResultSettingService.updateServiceAdminId(companyId, serviceAdminId);
        couponAndSubscriptionPlanService.updateServiceAdminId(companyId, serviceAdminId);
        customLoginService.updateServiceAdminId(companyId, serviceAdminId);
        customSentEmailService.updateServiceAdminId(companyId, serviceAdminId);
        discountOrdinalService.updateServiceAdminId(companyId, serviceAdminId);
        footerService.updateServiceAdminId(companyId, serviceAdminId);
        headerService.updateServiceAdminId(companyId, serviceAdminId);
        importCSVFileService.updateServiceAdminId(companyId, serviceAdminId);
        inputService.updateServiceAdminId(companyId, serviceAdminId);
        layoutSettingService.updateServiceAdminId(companyId, serviceAdminId);
        linkService.updateServiceAdminId(companyId, serviceAdminId);
        manageCouponService.updateServiceAdminId(companyId, serviceAdminId);
        pageTitleService.updateServiceAdminId(companyId, serviceAdminId);
        relativeButtonService.updateServiceAdminId(companyId, serviceAdminId);
        searchBoxService.updateServiceAdminId(companyId, serviceAdminId);
        searchKeyStatService.updateServiceAdminId(companyId, serviceAdminId);
        searchResultSettingService.updateServiceAdminId(companyId, serviceAdminId);
        sortFieldService.updateServiceAdminId(companyId, serviceAdminId);
        subscriptionDiscountService.updateServiceAdminId(companyId, serviceAdminId);
        subscriptionDiscountSubscriptionService.updateServiceAdminId(companyId, serviceAdminId);
        subscriptionPlanAndContentGroupService.updateServiceAdminId(companyId, serviceAdminId);
        subscriptionPlanService.updateServiceAdminId(companyId, serviceAdminId);
        tabService.updateServiceAdminId(companyId, serviceAdminId);
        tabSettingService.updateServiceAdminId(companyId, serviceAdminId);
        transactionService.updateServiceAdminId(companyId, serviceAdminId);
        userAndContentGroupService.updateServiceAdminId(companyId, serviceAdminId);
        userAndCouponService.updateServiceAdminId(companyId, serviceAdminId);
        userAndSubscriptionPlanService.updateServiceAdminId(companyId, serviceAdminId);
        userGroupAndContentGroupService.updateServiceAdminId(companyId, serviceAdminId);
        userGroupService.updateServiceAdminId(companyId, serviceAdminId);
        // For users, the END_USER role level is passed as well.
        userService.updateServiceAdminId(companyId, serviceAdminId, Constant.SystemRole.END_USER.getLevel());
        watermarkService.updateServiceAdminId(companyId, serviceAdminId);
    }

    /**
     * Runs on the "taskExecutor" pool when called through the Spring proxy, so the caller returns
     * at once and any exception raised here does not reach it. All rows are read first, then
     * removed by a mix of hard deletes and switches to INACTIVE.
     */
    @Async("taskExecutor")
    public void doDeleteAllDataServiceAdmin(Company company, Long serviceAdminId) {
        // Every lookup happens before any change, so the later steps work on these snapshots
        // rather than on data altered partway through.
        ContentSearchResultSetting contentSearchResultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);

        PageTitle pageTitle = pageTitleService.getPageTitleByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<SeoSettings> seoSettingsList = seoSettingsService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<RelativeButton> relativeButtonList = relativeButtonService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<Link> links = linkService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<Button> buttons = buttonService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<User> userList = userService.getListByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),serviceAdminId);
        List<ContentGroup> contentGroupList = contentGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),serviceAdminId);
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(),serviceAdminId);

        List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<Tab> tabList = tabService.getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(company.getId(), serviceAdminId);
        List<SearchBox> searchBoxList = searchBoxService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);

        List<ContentSearchResult> contentSearchResultList = contentSearchResultService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        List<ContentDetailParam> contentDetailParams = contentDetailParamService.getListByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);

        List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        // Most-popular entries are hard-deleted.
        if (!contentMostPopulars.isEmpty()) {
            contentMostPopularService.deleteAll(contentMostPopulars);
        }

        // Users are kept but marked INACTIVE.
        if (!userList.isEmpty()) {
            List<Long> userGroupIds = userList.stream().map(User::getUserGroupId).collect(Collectors.toList());
            userGroupService.getAllByIdInAndCompanyId(userGroupIds, company.getId());
            userList.forEach(user -> user.setStatus(Constant.Status.INACTIVE.getValue()));
            userService.saveAll(userList);
        }

        // Each group's bookend staff is deleted remotely before the group itself is marked
        // INACTIVE; all groups are saved in one call.
        if (!userGroups.isEmpty()) {
            userGroups.forEach(userGroup -> {
                apiService.deleteStaff(company.getApiKey(), company.getBeWebsiteHost(), userGroup.getStaffId());
                userGroup.setStatus(Constant.Status.INACTIVE.getValue());
            });
            userGroupService.saveAll(userGroups);
        }

        // Only CONTENT_GROUP types have a bookend counterpart to delete; the built-in types, whose
        // bookend id is empty, are skipped remotely, and then every local group is hard-deleted.
        if (!contentGroupList.isEmpty()) {
            contentGroupList.forEach(contentGroup -> {
                if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType()) {
                    apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), null, true);
                }
            });
            contentGroupService.deleteAll(contentGroupList);
        }
        if (!userAndContentGroups.isEmpty()) {
            userAndContentGroupService.deleteAll(userAndContentGroups);
        }
        if (!userGroupAndContentGroups.isEmpty()) {
            userGroupAndContentGroupService.deleteAll(userGroupAndContentGroups);
        }

        if (!contentAndContentGroupList.isEmpty()) {
            contentAndContentGroupService.deleteAll(contentAndContentGroupList);
        }

        if (!contentDetailParams.isEmpty()) {
            contentDetailParamService.deleteAll(contentDetailParams);
        }

        if (!contentSearchResultList.isEmpty()) {
            contentSearchResultService.deleteAll(contentSearchResultList);
        }

        // The search-box links are read by tab id before the tabs are deactivated, and then those
        // links are hard-deleted while the tabs themselves are kept as INACTIVE.
        if (!tabList.isEmpty()) {
            List<Long> tabIds = tabList.stream().map(Tab::getId).collect(Collectors.toList());
            List<SearchBoxTab> searchBoxTabs = searchBoxTabService.getAllByTabIdIn(tabIds);
            tabList.forEach(tab -> tab.setStatus(Constant.Status.INACTIVE.getValue()));
            tabService.saveAndUpdate(tabList);
            if (!searchBoxTabs.isEmpty()) {
                searchBoxTabService.deleteAll(searchBoxTabs);
            }
        }

        // Search boxes, imported CSV records, buttons and links are deactivated rather than
        // deleted.
        if (!searchBoxList.isEmpty()) {
            searchBoxList.forEach(searchBox -> searchBox.setStatus(Constant.Status.INACTIVE.getValue()));
            searchBoxService.saveAll(searchBoxList);
        }

        if (!importCSVFiles.isEmpty()) {
            importCSVFiles.forEach(importCSVFile -> importCSVFile.setStatus(Constant.Status.INACTIVE.getValue()));
            importCSVFileService.saveAll(importCSVFiles);
        }
        if (!buttons.isEmpty()) {
            buttons.forEach(button -> button.setStatus(Constant.Status.INACTIVE.getValue()));
            buttonService.saveAll(buttons);
        }

        if (!links.isEmpty()) {
            links.forEach(link -> link.setStatus(Constant.Status.INACTIVE.getValue()));
            linkService.saveAll(links);
        }

        // Relative buttons are hard-deleted, while the buttons they point to are only deactivated.
        if (!relativeButtonList.isEmpty()) {
            relativeButtonService.deleteAll(relativeButtonList);
        }

        pageTitleService.delete(pageTitle);
        // SEO rows are deleted only when the lookup returned a non-empty list.
        if (seoSettingsList != null && !seoSettingsList.isEmpty()){
            seoSettingsService.deleteAll(seoSettingsList);
        }

        // Layout and content search result settings are kept as INACTIVE when present.
        if (layoutSetting != null) {
            layoutSetting.setStatus(Constant.Status.INACTIVE.getValue());
            layoutSettingService.saveAndUpdate(layoutSetting);
        }

        if (contentSearchResultSetting != null) {
            contentSearchResultSetting.setStatus(Constant.Status.INACTIVE.getValue());
            contentSearchResultSettingService.saveAndUpdate(contentSearchResultSetting);
        }

        // The remaining per-service data is removed with delete-by-company-and-service calls, none
        // of which need the snapshots read above.
        searchResultSettingService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        tabSettingService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        footerService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        inputService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        bodyService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        headerService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        bannerService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);

        sortFieldService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        customSentEmailService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        watermarkService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        couponAndSubscriptionPlanService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        customLoginService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        discountOrdinalService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        manageCouponService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        searchKeyStatService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        subscriptionDiscountSubscriptionService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        subscriptionPlanAndContentGroupService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        subscriptionPlanService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        userAndCouponService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
        userAndSubscriptionPlanService.deleteByCompanyIdAndServiceAdminId(company.getId(), serviceAdminId);
    }

    /**
     * Picks the identifier shown for a user from the service's account type. EMAIL gives the
     * email, and USERNAME gives the username or falls back to the email when it is null. ALL gives
     * the email only when EmailUtil accepts its format, so an email "abc" that fails the check
     * yields the username instead, which may be null. Every other type, such as OPEN_TYPE or
     * GAKKEN_ID, yields null.
     */
    public String getAccount(ServiceAdmin serviceAdmin, User user) {
        switch (serviceAdmin.getAccountType()) {
            case EMAIL:
                return user.getEmail();
            case USERNAME:
                return user.getUsername() == null ? user.getEmail() : user.getUsername();
            case ALL:
                if (user.getEmail() != null && EmailUtil.isEmailFormat(user.getEmail())) {
                    return user.getEmail();
                }
                return user.getUsername();
            default:
                return null;
        }
    }

    /**
     * Resolves the company and service for an incoming domain and path. An active company owning
     * the domain is tried first, with the service matched by path inside it; otherwise, or when no
     * path matches, a FULL_DOMAIN service whose path equals the domain is used. For example, a
     * domain with no company but a FULL_DOMAIN service at that path returns that service and its
     * active company.
     */
    public CustomPair<Company, ServiceAdmin> getCompanyAndServiceAdmin(String domain, String path){
        // find company
        Company company = companyService.findByDomainAndStatus(domain.trim(), Constant.Status.ACTIVE.getValue());
        ServiceAdmin serviceAdmin;
        if (company == null) {
            // get company by path ServiceAdmin
            serviceAdmin = serviceAdminService.getByPathAndDomainType(domain.trim(), DomainType.FULL_DOMAIN);
            // ValidatorUtil.notNull is given ERR_PATH_NOT_FOUND for a missing service and
            // ERR_COMPANY_NOT_FOUND for a missing or inactive company.
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_PATH_NOT_FOUND);
            company = companyService.getCompanyByIdAndStatus(serviceAdmin.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        } else {
            // get serviceAdmin by path
            serviceAdmin = serviceAdminService.getByPathAndCompanyId(path.trim(), company.getId());
            if (serviceAdmin == null) {
                // get Service Admin by full domain
                serviceAdmin = serviceAdminService.getByPathAndDomainType(domain.trim(), DomainType.FULL_DOMAIN);
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_PATH_NOT_FOUND);
                // When the FULL_DOMAIN service belongs to another company, that company replaces
                // the one found by domain, so the pair always agrees on company id.
                if (!company.getId().equals(serviceAdmin.getCompanyId())) {
                    company = companyService.getCompanyByIdAndStatus(serviceAdmin.getCompanyId(), Constant.Status.ACTIVE.getValue());
                    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
                }
            }
        }
        return new CustomPair<>(company, serviceAdmin);
    }

    /**
     * Stores the service's payment storage credentials: access key, secret key, order and result
     * buckets, and region, each trimmed and so each required to be non-null.
     */
    public GakkenAwsPayment createGakkenAwsPayment(Long companyId, Long serviceAdminId, ServiceAdminRequest serviceAdminRequest){
        GakkenAwsPayment gakkenAwsPayment = new GakkenAwsPayment();
        gakkenAwsPayment.setCompanyId(companyId);
        gakkenAwsPayment.setServiceAdminId(serviceAdminId);
        gakkenAwsPayment.setAccessKey(serviceAdminRequest.getAccessKey().trim());
        gakkenAwsPayment.setSecretKey(serviceAdminRequest.getSecretKey().trim());
        gakkenAwsPayment.setBucketOrder(serviceAdminRequest.getBucketOrder().trim());
        gakkenAwsPayment.setBucketResult(serviceAdminRequest.getBucketResult().trim());
        gakkenAwsPayment.setRegion(serviceAdminRequest.getRegion().trim());
        gakkenAwsPaymentService.save(gakkenAwsPayment);

        return gakkenAwsPayment;
    }

    /**
     * Applies a partial update to a single service: request fields left null keep their stored
     * values. Checks run first, then the changes; the service and its admin user are saved only at
     * the end. Remote staff and API key updates and session deletions happen on the way, before
     * those saves.
     */
    public void updateSingleService(Company company, ServiceAdmin serviceAdmin, SingleServiceAdminUpdateRequest serviceAdminRequest, AuthUser authUser, boolean isChangeDomain){
        // The service's admin user must exist, because its time zone may change and it is saved at
        // the end.
        User userServiceAdmin = userService.getUserServiceAdmin(serviceAdmin.getId(), company.getId());
        ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_USER_NOT_FOUND);

        // The zone must be accepted by ZoneId.of: "Asia/Tokyo" passes, while "Mars/Base" throws
        // and becomes ERR_ZONE_ID. Blank input leaves the time zone unchanged.
        if (serviceAdminRequest.getTimeZone() != null && !serviceAdminRequest.getTimeZone().trim().isEmpty()) {
            try {
                ZoneId.of(serviceAdminRequest.getTimeZone().trim());
            } catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }
            userServiceAdmin.setTimeZone(serviceAdminRequest.getTimeZone().trim());
        }

        // Google checks apply only when an option is sent for a non-GAKKEN_ID service. A stored id
        // or secret satisfies the requirement, so the request must supply one only when the stored
        // value is blank.
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
            if (serviceAdminRequest.getGoogleOption() != null) {
                if (serviceAdmin.getAccountType().equals(AccountType.USERNAME) && serviceAdminRequest.getGoogleOption().equals(GoogleOption.LOGIN)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Do not support this option");
                }
                if ((serviceAdmin.getGoogleId() == null || serviceAdmin.getGoogleId().trim().isEmpty())&& !serviceAdminRequest.getGoogleOption().equals(GoogleOption.NONE)
                        && (serviceAdminRequest.getGoogleId() == null || serviceAdminRequest.getGoogleId().trim().isEmpty())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Id is null");
                }
                if ((serviceAdmin.getGoogleSecretKey() == null || serviceAdmin.getGoogleSecretKey().trim().isEmpty()) && !GoogleOption.NONE.equals(serviceAdminRequest.getGoogleOption())
                        && (serviceAdminRequest.getGoogleSecretKey() == null || serviceAdminRequest.getGoogleSecretKey().trim().isEmpty())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Secret Key is null");
                }
            }
        }

        // The Microsoft client id follows the same rule: it must be sent only when none is stored
        // and the new option is not NONE.
        if (!AccountType.GAKKEN_ID.equals(serviceAdmin.getAccountType()) && serviceAdminRequest.getMicrosoftLoginOption() != null && (serviceAdmin.getClientIdMicrosoftSso() == null || serviceAdmin.getClientIdMicrosoftSso().trim().isEmpty())
                && !serviceAdminRequest.getMicrosoftLoginOption().equals(MicrosoftLoginOption.NONE)
                && (serviceAdminRequest.getClientIdMicrosoftSso() == null || serviceAdminRequest.getClientIdMicrosoftSso().trim().isEmpty())) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Microsoft client Id is null");
        }

        // OPEN_TYPE services never take a sender address; for other types a non-blank one must
        // pass email validation before it is stored trimmed.
        if (!AccountType.OPEN_TYPE.equals(serviceAdmin.getAccountType())) {
            if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                ValidatorUtil.validateEmail(serviceAdminRequest.getEmailSender().trim());
                serviceAdmin.setEmailSender(serviceAdminRequest.getEmailSender().trim());
            }
        }

        if (serviceAdminRequest.getGtmId() != null) {
            serviceAdmin.setGtmId(serviceAdminRequest.getGtmId().trim());
        }

        // Only positive values change the login setting, so 0 means no change; the value is passed
        // to getEnum before it is stored.
        if (!serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE)) {
            if (serviceAdminRequest.getSettingLogin() > 0) {
                Constant.SettingLogin.getEnum(serviceAdminRequest.getSettingLogin());
                serviceAdmin.setSettingLogin(serviceAdminRequest.getSettingLogin());
            }
        }

        // Mail permission, limits, exceeded-session detection and IP-address login can be changed
        // only by COMPANY_ADMIN or SYSTEM_ADMIN callers.
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) || Constant.SystemRole.SYSTEM_ADMIN.equals(authUser.getSystemRole())) {
            if (AccountType.EMAIL.equals(serviceAdmin.getAccountType()) || AccountType.GAKKEN_ID.equals(serviceAdmin.getAccountType()) || AccountType.ALL.equals(serviceAdmin.getAccountType())) {
                if (serviceAdminRequest.getIsAllowServiceSendMail() != null) {
                    serviceAdmin.setAllowServiceSendMail(serviceAdminRequest.getIsAllowServiceSendMail());
                }
            }
            // The new content limit may not be below the content already held: with 100 contents,
            // a request for 80 throws ERR_CONTENT_HAS_EXCEEDED.
            if (serviceAdminRequest.getMaxContent()!= null && serviceAdminRequest.getMaxContent() > 0 && serviceAdminRequest.getMaxContent() != serviceAdmin.getMaxContent()) {
                List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                if (serviceAdminRequest.getMaxContent() < contents.size()) {
                    throw new ApplicationException(APIStatus.ERR_CONTENT_HAS_EXCEEDED);
                }
                serviceAdmin.setMaxContent(serviceAdminRequest.getMaxContent());
            }

            // The new user limit must cover the sum of the non-default groups' limits: groups of
            // 30 and 20 sum to 50, so 40 is refused. It must also cover the users already in the
            // first default group.
            if (serviceAdminRequest.getMaxUser() != null && serviceAdminRequest.getMaxUser() > 0 && serviceAdminRequest.getMaxUser() != serviceAdmin.getMaxUser()) {
                List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), false);
                // Check size maxUser User group
                int totalMaxUser = userGroupList.stream().map(UserGroup::getMaxUser).reduce(0, Integer::sum);

                if (serviceAdminRequest.getMaxUser() < totalMaxUser) {
                    throw new ApplicationException(APIStatus.ERR_USER_HAS_EXCEEDED);
                }

                List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
                if (!userGroups.isEmpty()) {
                    UserGroup userGroup = userGroups.get(0);

                    long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());
                    if (serviceAdminRequest.getMaxUser() < totalUser) {
                        throw new ApplicationException(APIStatus.ERR_USER_HAS_EXCEEDED);
                    }

                    // When the group has more sessions than the new limit, all of its sessions are
                    // deleted, not only the excess.
                    List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserGroupId(userGroup.getId());
                    // remove Session For User Session If number of user Session > maxUser
                    if (redisSessionList.size() > serviceAdminRequest.getMaxUser()) {
                        redisSessionService.deleteAllToken(redisSessionList);
                    }
                    // The limit and the session count move together, and the bookend staff and API
                    // key are updated with them before the group is saved.
                    userGroup.setMaxUser(serviceAdminRequest.getMaxUser());
                    userGroup.setSession(serviceAdminRequest.getMaxUser());
                    apiService.updateStaff(company.getApiKey(), userGroup.getStaffId(), company.getBeWebsiteHost(), company.getStaffRoleId(), userGroup.getName(), userGroup.getMaxUser());
                    apiService.updateAPIKey(userGroup.getStaffApiKey(), null, null, userGroup.getSession(), userGroup.getExpiryPeriodNumber(), userGroup.getStaffLoginId(), userGroup.getStaffPassword());

                    userGroupService.saveAndUpdate(userGroup);
                }

                serviceAdmin.setMaxUser(serviceAdminRequest.getMaxUser());
            }
            // Changing the detection flag also sets the display-message flag to the same value.
            if(serviceAdminRequest.getIsDetectExceededSession() != null && (serviceAdminRequest.getIsDetectExceededSession() != serviceAdmin.isDetectExceededSession())) {
                serviceAdmin.setDetectExceededSession(serviceAdminRequest.getIsDetectExceededSession());
                if(serviceAdmin.isDetectExceededSession()) {
                    serviceAdmin.setDisplayMessageExceededSession(true);
                } else {
                    serviceAdmin.setDisplayMessageExceededSession(false);
                }
            }
        }

        // On a domain change, the path follows the company domain so FULL_DOMAIN lookups keep
        // finding this service.
        if (isChangeDomain) {
            if (company.getDomain() != null && !company.getDomain().equals(serviceAdmin.getPath())) {
                serviceAdmin.setPath(company.getDomain());
            }
        }


        if (serviceAdminRequest.getOptionImportUser() != null) {
            Constant.OptionImportUser.getEnum(serviceAdminRequest.getOptionImportUser());
            serviceAdmin.setOptionImportUser(serviceAdminRequest.getOptionImportUser());
        }

        if (serviceAdminRequest.getIsActiveForgotPassword() != null) {
            serviceAdmin.setActiveForgotPassword(serviceAdminRequest.getIsActiveForgotPassword());
        }

        if (serviceAdminRequest.getIsStrictPassword() != null) {
            serviceAdmin.setStrictPassword(serviceAdminRequest.getIsStrictPassword());
        }

        if (serviceAdminRequest.getIsShowLinkRegisterUser() != null) {
            serviceAdmin.setShowLinkRegisterUser(serviceAdminRequest.getIsShowLinkRegisterUser());
        }

        if (serviceAdminRequest.getIsChangePassword() != null) {
            serviceAdmin.setChangePassword(serviceAdminRequest.getIsChangePassword());
        }

        if (serviceAdminRequest.getIsCancelAccount() != null) {
            serviceAdmin.setCancelAccount(serviceAdminRequest.getIsCancelAccount());
        }

        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) || Constant.SystemRole.SYSTEM_ADMIN.equals(authUser.getSystemRole())) {
            if (serviceAdminRequest.getIsLoginByIpAddress() != null) {

                // Only a switch from on to off triggers cleanup: every bookend session of groups
                // using IP-address login is closed, and their Redis tokens are deleted.
                if (!serviceAdminRequest.getIsLoginByIpAddress() && serviceAdmin.isLoginByIpAddress()) {
                    List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminIdAndOptionLogin(authUser.getCompanyId(), serviceAdmin.getId(), Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue());

                    if (!userGroupList.isEmpty()) {
                        for (UserGroup userGroup : userGroupList) {
                            List<RedisSession> sessions = redisSessionService.getByCompanyIdAndUserGroupId(company.getId(), userGroup.getId());
                            if (!sessions.isEmpty()) {
                                for (RedisSession session : sessions) {
                                    apiService.closeSession(userGroup.getStaffApiKey(), session.getBeSession());
                                }
                                redisSessionService.deleteAllToken(sessions);
                            }
                        }
                    }
                }

                serviceAdmin.setLoginByIpAddress(serviceAdminRequest.getIsLoginByIpAddress());
            }
        }

        // Provider fields per account type: OPEN_TYPE has none, GAKKEN_ID updates only non-blank
        // credentials, and every other type updates Google and Microsoft settings.
        switch (serviceAdmin.getAccountType()) {
            case OPEN_TYPE:
                break;
            case GAKKEN_ID:
                if (serviceAdminRequest.getGakkenServiceCode() != null && !serviceAdminRequest.getGakkenServiceCode().trim().isEmpty()) {
                    serviceAdmin.setGakkenServiceCode(serviceAdminRequest.getGakkenServiceCode().trim());
                }
                if (serviceAdminRequest.getGakkenSecretKey() != null && !serviceAdminRequest.getGakkenSecretKey().trim().isEmpty()) {
                    serviceAdmin.setGakkenSecretKey(serviceAdminRequest.getGakkenSecretKey().trim());
                }
                if (serviceAdminRequest.getGakkenPrivilegedAccessToken() != null && !serviceAdminRequest.getGakkenPrivilegedAccessToken().trim().isEmpty()) {
                    serviceAdmin.setGakkenPrivilegedAccessToken(serviceAdminRequest.getGakkenPrivilegedAccessToken().trim());
                }

                if (serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin() != null) {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(serviceAdminRequest.getIsAutoRegisterGakkenAccountAtLogin());
                }

                // Web-mobile settings can be changed only by SYSTEM_ADMIN and only for companies
                // that support the mobile app.
                if (authUser.getSystemRole().equals(Constant.SystemRole.SYSTEM_ADMIN)) {
                    if (company.isSupportMobileApp()) {
                        if (serviceAdminRequest.getIsEnableWebMobile() != null) {
                            serviceAdmin.setEnableWebMobile(serviceAdminRequest.getIsEnableWebMobile());
                        }
                        if (serviceAdmin.isEnableWebMobile()) {
                            if (StringUtil.isNotNullAndNotEmpty(serviceAdminRequest.getAuthKey())) {
                                serviceAdmin.setAuthKey(serviceAdminRequest.getAuthKey().trim());
                            }
                            if (serviceAdminRequest.getCustomName() != null) {
                                serviceAdmin.setCustomName(serviceAdminRequest.getCustomName().trim());
                            }
                        }
                    }
                }
                break;
            default:
                if (serviceAdminRequest.getGoogleOption() != null) {
                    serviceAdmin.setGoogleOption(serviceAdminRequest.getGoogleOption());
                }
                if (serviceAdminRequest.getGoogleId() != null && !serviceAdminRequest.getGoogleId().trim().isEmpty()) {
                    serviceAdmin.setGoogleId(serviceAdminRequest.getGoogleId().trim());
                }
                if (serviceAdminRequest.getGoogleSecretKey() != null && !serviceAdminRequest.getGoogleSecretKey().trim().isEmpty()) {
                    serviceAdmin.setGoogleSecretKey(serviceAdminRequest.getGoogleSecretKey().trim());
                }
                // The check uses the trimmed value, but the client id is stored untrimmed,
                // matching creation.
                if(serviceAdminRequest.getClientIdMicrosoftSso() != null && !serviceAdminRequest.getClientIdMicrosoftSso().trim().isEmpty()){
                    serviceAdmin.setClientIdMicrosoftSso(serviceAdminRequest.getClientIdMicrosoftSso());
                }
                if(serviceAdminRequest.getMicrosoftLoginOption() != null){
                    serviceAdmin.setMicrosoftLoginOption(serviceAdminRequest.getMicrosoftLoginOption());
                }
                break;
        }
        // The service is saved before the admin user, whose time zone may have changed above.
        serviceAdminService.save(serviceAdmin);
        userService.saveAndUpdate(userServiceAdmin);
    }

    /**
     * Creates an empty hashtag setting with a random UUID id, linked only to the service's company
     * and service ids.
     */
    public void createHashTagSetting(ServiceAdmin serviceAdmin){
        HashTagSetting hashTagSetting = new HashTagSetting();
        hashTagSetting.setId(CommonUtil.generateUUID());
        hashTagSetting.setCompanyId(serviceAdmin.getCompanyId());
        hashTagSetting.setServiceAdminId(serviceAdmin.getId());
        hashTagSettingService.save(hashTagSetting);
    }
}
