/*
 * Exposes the REST endpoints under /api/v1/service-admin. They create, read, update and
 * soft-delete service admins and their settings, serve the public view settings for a domain and
 * path, manage payment credentials, and list or export billing transactions as CSV. Each handler
 * resolves the caller's company and service admin from the AuthUser session, limits lookups to
 * that company, and hands persistence to the injected services and helpers. A @PostConstruct
 * routine backfills missing per-service records at startup. Billing export shares one
 * ExportCSVFile record per scope, and its processStatus must match the value the caller sends
 * before DONE or DOWNLOAD work runs.
 */
package com.miritor.system.controller;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.enumManage.GoogleOption;
import com.miritor.system.common.enumManage.MicrosoftLoginOption;
import com.miritor.system.common.enumManage.MpiStatus;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.enumManage.TypeTransaction;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AesUtil;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.FileUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.BannerImageResponse;
import com.miritor.system.controller.model.reponse.BannerResponse;
import com.miritor.system.controller.model.reponse.ButtonResponse;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;
import com.miritor.system.controller.model.reponse.ContentSearchResultSettingResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.ExportBillingReportResponse;
import com.miritor.system.controller.model.reponse.FooterLinkResponse;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.model.reponse.LayoutSettingResponse;
import com.miritor.system.controller.model.reponse.SearchBoxResponse;
import com.miritor.system.controller.model.reponse.SearchResultSettingResponse;
import com.miritor.system.controller.model.reponse.SearchTabResponse;
import com.miritor.system.controller.model.reponse.ServiceAdminResponse;
import com.miritor.system.controller.model.reponse.TabSettingResponse;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.controller.model.reponse.ViewLoginResponse;
import com.miritor.system.controller.model.request.ServiceAdminRequest;
import com.miritor.system.controller.model.request.ServiceAdminUpdatePayment;
import com.miritor.system.controller.model.request.ServiceAdminUpdateRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Banner;
import com.miritor.system.entity.BannerImage;
import com.miritor.system.entity.Body;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentSearchResult;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.CustomLogin;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ExportCSVFile;
import com.miritor.system.entity.Footer;
import com.miritor.system.entity.GakkenAwsPayment;
import com.miritor.system.entity.HashTagSetting;
import com.miritor.system.entity.Header;
import com.miritor.system.entity.Input;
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
import com.miritor.system.entity.Tab;
import com.miritor.system.entity.TabSetting;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.helper.SearchBoxHelper;
import com.miritor.system.helper.SearchBoxTabHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.notification.helper.EmailSenderHelper;
import com.miritor.system.payment_gateway.gmo.GmoCardHelper;
import com.miritor.system.payment_gateway.drarito.DraritoCardHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisBulkGakkenUserService;
import com.miritor.system.redis.service.RedisGakkenUserDataService;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.async_service.AsyncService;
import com.miritor.system.service.banner.BannerService;
import com.miritor.system.service.banner_image.BannerImageService;
import com.miritor.system.service.body.BodyService;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_detail_param.ContentDetailParamService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_search_result.ContentSearchResultService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.custom_login.CustomLoginService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.export_csv_file.ExportCSVFileService;
import com.miritor.system.service.footer.FooterService;
import com.miritor.system.service.gakken_aws_payment.GakkenAwsPaymentService;
import com.miritor.system.service.hash_tag_setting.HashTagSettingService;
import com.miritor.system.service.header.HeaderService;
import com.miritor.system.service.input.InputService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.link.LinkService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.page_title.PageTitleService;
import com.miritor.system.service.payment_setting.PaymentSettingService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.search_result_setting.SearchResultSettingService;
import com.miritor.system.service.seo_settings.SeoSettingsService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.tab_setting.TabSettingService;
import com.miritor.system.service.transaction.TransactionService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_coupon.UserAndCouponService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.supercsv.encoder.DefaultCsvEncoder;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

@RestController
@RequestMapping("/api/v1/service-admin")
public class ServiceAdminController extends AbstractBaseController {
    private final static Logger log = LoggerFactory.getLogger(ServiceAdminController.class);
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private ServiceAdminHelper serviceAdminHelper;
    @Autowired
    private UserHelper userHelper;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private UserService userService;
    @Autowired
    private UserGroupService userGroupService;
    @Autowired
    private RedisSessionService redisSessionService;
    @Autowired
    private APIService apiService;
    @Autowired
    private DraritoCardHelper cardHelper;
    @Autowired
    private SearchBoxTabHelper searchBoxTabHelper;
    @Autowired
    private BodyService bodyService;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private FooterService footerService;
    @Autowired
    private InputService inputService;
    @Autowired
    private HeaderService headerService;
    @Autowired
    private CompanyHelper companyHelper;
    @Autowired
    private BannerService bannerService;
    @Autowired
    private PageTitleService pageTitleService;
    @Autowired
    private LinkService linkService;
    @Autowired
    private TabSettingService tabSettingService;
    @Autowired
    private SearchBoxService searchBoxService;
    @Autowired
    private SearchResultSettingService searchResultSettingService;
    @Autowired
    private ButtonService buttonService;
    @Autowired
    private TabService tabService;
    @Autowired
    private ContentSearchResultService contentSearchResultService;
    @Autowired
    private LayoutSettingService layoutSettingService;
    @Autowired
    private SearchBoxTabService searchBoxTabService;
    @Autowired
    private ContentDetailParamService contentDetailParamService;
    @Autowired
    private ContentSearchResultSettingService contentSearchResultSettingService;
    @Autowired
    private RelativeButtonService relativeButtonService;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    @Autowired
    private EmailSenderHelper emailSenderHelper;
    @Autowired
    private AppConfig appConfig;
    @Autowired
    private AppUtil appUtil;
    @Autowired
    private ContentService contentService;
    @Autowired
    private PaymentSettingService paymentSettingService;
    @Autowired
    private GmoCardHelper gmoCardHelper;
    @Autowired
    private CustomSentEmailService customSentEmailService;
    @Autowired
    private SubscriptionPlanService subscriptionPlanService;
    @Autowired
    private TransactionService transactionService;
    @Autowired
    private BannerImageService bannerImageService;
    @Autowired
    private ManageCouponService manageCouponService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private UserAndCouponService userAndCouponService;
    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    @Autowired
    private ContentGroupService contentGroupService;
    @Autowired
    private SearchBoxHelper searchBoxHelper;
    @Autowired
    private HashTagSettingService hashTagSettingService;
    @Autowired
    private RedisBulkGakkenUserService redisBulkGakkenUserService;
    @Autowired
    private RedisGakkenUserDataService redisGakkenUserDataService;
    @Autowired
    private GakkenAwsPaymentService gakkenAwsPaymentService;
    @Autowired
    private ExportCSVFileService exportCSVFileService;
    @Autowired
    private AsyncService asyncService;
    @Autowired
    private AmazonS3Util amazonS3Util;
    @Autowired
    private ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    private SeoSettingsService seoSettingsService;

    /**
     * Startup backfill that runs once after injection. It clears two Redis stores, then creates
     * any missing default records for existing service admins: AWS payment config, custom sent
     * emails, the hashtag search box, the hashtag setting and SEO settings. It also decrypts
     * DRARITO credentials still flagged encrypted and normalises company types. Most steps query
     * only rows that lack the record, so a later restart adds nothing for rows that are already
     * complete.
     */
    @PostConstruct
    public void init() {
        // Both Redis-backed stores are emptied on every start, so data they cached in a previous
        // run is gone before any request arrives.
        redisBulkGakkenUserService.deleteAll();
        redisGakkenUserDataService.deleteAll();

        // create gakken AWS
        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByAccountTypeAndStatus(AccountType.GAKKEN_ID, Constant.Status.ACTIVE.getValue());
        // Only active GAKKEN_ID service admins get an AWS payment record; an empty or null result
        // skips this whole step.
        if (serviceAdminList != null && !serviceAdminList.isEmpty()) {
            List<Long> ids = serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList());
            List<GakkenAwsPayment> gakkenAwsPayments = gakkenAwsPaymentService.getAllByServiceAdminIdIn(ids);
            // Collectors.toMap throws IllegalStateException on a repeated key, so startup expects
            // at most one GakkenAwsPayment per service admin id.
            Map<Long, GakkenAwsPayment> gakkenAwsPaymentMap = gakkenAwsPayments.stream().collect(Collectors.toMap(GakkenAwsPayment::getServiceAdminId, Function.identity()));

            for (ServiceAdmin serviceAdmin : serviceAdminList) {
                GakkenAwsPayment gakkenAwsPayment = gakkenAwsPaymentMap.get(serviceAdmin.getId());
                // A missing record is created with all five AWS fields taken from AppConfig. An
                // existing record keeps its own values, and only its null fields take the
                // configured defaults. For example, a row whose region alone is null gets
                // appConfig.gakkenAwsS3Region and nothing else changes.
                if (gakkenAwsPayment == null) {
                    gakkenAwsPayment = new GakkenAwsPayment();
                    gakkenAwsPayment.setCompanyId(serviceAdmin.getCompanyId());
                    gakkenAwsPayment.setServiceAdminId(serviceAdmin.getId());
                    gakkenAwsPayment.setAccessKey(appConfig.gakkenAwsS3AccessKey);
                    gakkenAwsPayment.setSecretKey(appConfig.gakkenAwsS3SecretKey);
                    gakkenAwsPayment.setBucketOrder(appConfig.gakkenAwsS3BucketOrder);
                    gakkenAwsPayment.setBucketResult(appConfig.gakkenAwsS3BucketResult);
                    gakkenAwsPayment.setRegion(appConfig.gakkenAwsS3Region);
                } else {
                    if (gakkenAwsPayment.getAccessKey() == null) {
                        gakkenAwsPayment.setAccessKey(appConfig.gakkenAwsS3AccessKey);
                    }
                    if (gakkenAwsPayment.getSecretKey() == null) {
                        gakkenAwsPayment.setSecretKey(appConfig.gakkenAwsS3SecretKey);
                    }
                    if (gakkenAwsPayment.getBucketOrder() == null) {
                        gakkenAwsPayment.setBucketOrder(appConfig.gakkenAwsS3BucketOrder);
                    }
                    if (gakkenAwsPayment.getBucketResult() == null) {
                        gakkenAwsPayment.setBucketResult(appConfig.gakkenAwsS3BucketResult);
                    }
                    if (gakkenAwsPayment.getRegion() == null) {
                        gakkenAwsPayment.setRegion(appConfig.gakkenAwsS3Region);
                    }
                }
                // Saved once per service admin, including existing rows whose fields were all set
                // already.
                gakkenAwsPaymentService.save(gakkenAwsPayment);
            }
        }

        // create custom sent email
        List<Company> companyList = companyService.getAllByStatus(Constant.Status.ACTIVE.getValue());
        if (companyList != null && !companyList.isEmpty()) {
            List<Long> companyIds = companyList.stream().map(Company::getId).collect(Collectors.toList());
            // serviceAdminList is reassigned to the active service admins of active companies;
            // each later block reassigns it again from its own query.
            serviceAdminList = serviceAdminService.getAllByCompanyIdInAndStatus(companyIds, Constant.Status.ACTIVE.getValue());

            List<CustomSentEmail> customSentEmailCancelSubscriptions = customSentEmailService.getAllByCompanyIdInAndType(companyIds, Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
            List<CustomSentEmail> customSentEmailCancelUserAccounts = customSentEmailService.getAllByCompanyIdInAndType(companyIds, Constant.SentEmailType.CANCEL_USER_ACCOUNT.getValue());

            // These hold the service admin ids that already own a CANCEL_SUBSCRIPTION or a
            // CANCEL_USER_ACCOUNT email; the contains checks below test against them.
            List<Long> idsCancelSubscription = customSentEmailCancelSubscriptions.stream().map(CustomSentEmail::getServiceAdminId).distinct().collect(Collectors.toList());
            List<Long> idsCancelUserAccount = customSentEmailCancelUserAccounts.stream().map(CustomSentEmail::getServiceAdminId).distinct().collect(Collectors.toList());

            serviceAdminList.forEach(serviceAdmin -> {

                // The two email types are checked separately, so a service admin that already owns
                // one type gets only the other created, as a default record with isDefault true.
                if (!idsCancelSubscription.contains(serviceAdmin.getId())) {
                    CustomSentEmail customSentEmailCancelSubscription = new CustomSentEmail();
                    customSentEmailCancelSubscription.setCompanyId(serviceAdmin.getCompanyId());
                    customSentEmailCancelSubscription.setServiceAdminId(serviceAdmin.getId());
                    customSentEmailCancelSubscription.setDefault(true);
                    customSentEmailCancelSubscription.setType(Constant.SentEmailType.CANCEL_SUBSCRIPTION.getValue());
                    customSentEmailService.save(customSentEmailCancelSubscription);

                }

                if (!idsCancelUserAccount.contains(serviceAdmin.getId())) {
                    CustomSentEmail customSentEmailCancelSubscription = new CustomSentEmail();
                    customSentEmailCancelSubscription.setCompanyId(serviceAdmin.getCompanyId());
                    customSentEmailCancelSubscription.setServiceAdminId(serviceAdmin.getId());
                    customSentEmailCancelSubscription.setDefault(true);
                    customSentEmailCancelSubscription.setType(Constant.SentEmailType.CANCEL_USER_ACCOUNT.getValue());
                    customSentEmailService.save(customSentEmailCancelSubscription);
                }
            });
        }

        // Companies with no companyType become GAKKEN_SERVICE; the result is used without a null
        // check, so the query has to return a list, possibly empty.
        companyList = companyService.getAllByCompanyTypeIsNull();
        if (!companyList.isEmpty()) {
            companyList.forEach(company -> company.setCompanyType(CompanyType.GAKKEN_SERVICE));
            companyService.saveAll(companyList);
        }

        // Missing FORGOT_PASSWORD defaults are collected and written with one saveAll, not one
        // save per service admin.
        serviceAdminList = serviceAdminService.getServiceAdminCustomSendEmailTypeNotExist(Constant.SentEmailType.FORGOT_PASSWORD);

        if (!serviceAdminList.isEmpty()) {
            List<CustomSentEmail> customSentEmails = new ArrayList<>();
            serviceAdminList.forEach(serviceAdmin -> {
                CustomSentEmail customSentEmail = new CustomSentEmail();
                customSentEmail.setCompanyId(serviceAdmin.getCompanyId());
                customSentEmail.setServiceAdminId(serviceAdmin.getId());
                customSentEmail.setDefault(true);
                customSentEmail.setType(Constant.SentEmailType.FORGOT_PASSWORD.getValue());
                customSentEmails.add(customSentEmail);
            });
            customSentEmailService.saveAll(customSentEmails);
        }

        // create search box
        serviceAdminList = serviceAdminService.getAllByNotHaveSearchBoxHashTag();
        if (!serviceAdminList.isEmpty()) {
            serviceAdminList.forEach(serviceAdmin -> {
                // Each service admin without the hashtag search box gets one labelled "HashTag",
                // with PARTIAL_MATCH, no match value, every Constant.SearchField as one
                // comma-separated string, and the COMMON_SEARCH type.
                searchBoxTabHelper.createSearchBoxHashTag(serviceAdmin.getCompanyId(), serviceAdmin.getId(),
                        "HashTag", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.toCommaSeparatedString(),
                        Constant.SearchBoxType.COMMON_SEARCH.getValue());
            });
        }

        // create hash tag setting
        serviceAdminList = serviceAdminService.getAllByNotHaveHashTagSetting();
        // New HashTagSetting rows get their id from CommonUtil.generateUUID here, before saveAll,
        // so each id is fixed before the rows are stored.
        List<HashTagSetting> hashTagSettings = new ArrayList<>();
        if (!serviceAdminList.isEmpty()) {
            serviceAdminList.forEach(serviceAdmin -> {
                HashTagSetting hashTagSetting = new HashTagSetting();
                hashTagSetting.setId(CommonUtil.generateUUID());
                hashTagSetting.setCompanyId(serviceAdmin.getCompanyId());
                hashTagSetting.setServiceAdminId(serviceAdmin.getId());
                hashTagSettings.add(hashTagSetting);
            });

            if (!hashTagSettings.isEmpty()) {
                hashTagSettingService.saveAll(hashTagSettings);
            }
        }

        // decrypt single service
        companyList = companyService.getAllByCompanyType(CompanyType.SINGLE_SERVICE);
        // Maps each SINGLE_SERVICE company by id, because AesUtil.decryptData takes the owning
        // Company, the ciphertext and AppConfig for every field.
        Map<Long, Company> companyMap = companyList.stream().collect(Collectors.toMap(Company::getId, Function.identity()));
        List<Long> ids = companyList.stream().map(Company::getId).collect(Collectors.toList());
        List<PaymentSetting> paymentSettings = paymentSettingService.getByPaymentGatewayAndCompanyIdIn(PaymentGateway.DRARITO, ids);
        if (!paymentSettings.isEmpty()) {
            for (PaymentSetting paymentSetting : paymentSettings) {
                // Only rows flagged isDecrypt are processed. Once the client id, secret and token
                // API are decrypted, the flag is cleared so later runs skip the row. If any of the
                // three calls throws, the error is logged and that row keeps its ciphertext and
                // its flag, so it is tried again at the next start or through
                // /public/update-data-origin.
                if (paymentSetting.isDecrypt()) {
                    Company company = companyMap.get(paymentSetting.getCompanyId());
                    try {
                        String clientId = AesUtil.decryptData(company, paymentSetting.getClientId(), appConfig);
                        String clientSecret = AesUtil.decryptData(company, paymentSetting.getClientSecret(), appConfig);
                        String draritoTokenApi = AesUtil.decryptData(company, paymentSetting.getDraritoTokenApi(), appConfig);
                        paymentSetting.setClientId(clientId);
                        paymentSetting.setClientSecret(clientSecret);
                        paymentSetting.setDraritoTokenApi(draritoTokenApi);
                        paymentSetting.setDecrypt(false);
                    } catch (Exception e) {
                        log.info("error: " + e);
                    }
                }
            }
        }
        // saveAll writes back every DRARITO setting fetched, whether it changed or not.
        paymentSettingService.saveAll(paymentSettings);

        // companies with Gakken ID services become Gakken service companies
        serviceAdminList = serviceAdminService.getByAccountTypeAndStatus(AccountType.GAKKEN_ID, Constant.Status.ACTIVE.getValue());
        // Each active company that owns an active GAKKEN_ID service admin and is still
        // MULTIPLE_SERVICE is switched to GAKKEN_SERVICE. Companies of other types keep their type
        // but are saved as well.
        if (!serviceAdminList.isEmpty()) {
            List<Long> companyIds = serviceAdminList.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
            Map<Long, List<ServiceAdmin>> groupByCompany = serviceAdminList.stream().collect(Collectors.groupingBy(ServiceAdmin::getCompanyId));
            companyList = companyService.getAllByIdsAndStatus(companyIds, Constant.Status.ACTIVE.getValue());

            if (!companyList.isEmpty()) {
                companyList.forEach(company -> {
                    if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())) {
                        company.setCompanyType(CompanyType.GAKKEN_SERVICE);
                    }
                });
                companyService.saveAll(companyList);
            }
        }

        //create seo settings
        serviceAdminList = serviceAdminService.getAllServiceAdminByNotHaveSeoSettings();
        if (!serviceAdminList.isEmpty()) {
            // Uses the same helper that createServiceAdmin calls, so backfilled and newly created
            // service admins get the same SEO rows.
            serviceAdminList.forEach(serviceAdmin -> serviceAdminHelper.createSeoSettings(serviceAdmin.getCompanyId(), serviceAdmin.getId()));
        }
    }

    /**
     * Runs the same DRARITO credential decryption as init, on demand, and returns "OK". Rows that
     * fail are logged and stay flagged, so the call can simply be repeated.
     */
    @RequestMapping(path = "/public/update-data-origin", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateDataOrigin() {
        List<Company> companyList = companyService.getAllByCompanyType(CompanyType.SINGLE_SERVICE);
        Map<Long, Company> companyMap = companyList.stream().collect(Collectors.toMap(Company::getId, Function.identity()));
        List<Long> companyIds = companyList.stream().map(Company::getId).collect(Collectors.toList());
        List<PaymentSetting> paymentSettings = paymentSettingService.getByPaymentGatewayAndCompanyIdIn(PaymentGateway.DRARITO, companyIds);
        if (!paymentSettings.isEmpty()) {
            for (PaymentSetting paymentSetting : paymentSettings) {
                if (paymentSetting.isDecrypt()) {
                    Company company = companyMap.get(paymentSetting.getCompanyId());
                    try {
                        String clientId = AesUtil.decryptData(company, paymentSetting.getClientId(), appConfig);
                        String clientSecret = AesUtil.decryptData(company, paymentSetting.getClientSecret(), appConfig);
                        String draritoTokenApi = AesUtil.decryptData(company, paymentSetting.getDraritoTokenApi(), appConfig);
                        paymentSetting.setClientId(clientId);
                        paymentSetting.setClientSecret(clientSecret);
                        paymentSetting.setDraritoTokenApi(draritoTokenApi);
                        paymentSetting.setDecrypt(false);
                    } catch (Exception e) {
                        log.info("error: " + e);
                    }
                }
            }
        }
        paymentSettingService.saveAll(paymentSettings);
        return responseUtil.successResponse("OK");
    }

    /**
     * Validates the request against the caller's company, then creates the service admin and every
     * per-service record its pages read: login texts, layout, header, body, input, footer, tabs,
     * search settings, emails, hashtag and SEO. It returns them in a ServiceAdminResponse together
     * with the login user and any payment records.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createServiceAdmin(@Valid @RequestBody ServiceAdminRequest serviceAdminRequest
            , @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // SINGLE_SERVICE companies cannot add service admins through this endpoint; every other
        // company type, including null, continues.
        if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }

        // Rules by account type: OPEN_TYPE needs nothing more. GAKKEN_ID is refused in
        // MULTIPLE_SERVICE companies and needs a non-blank service code, secret key, privileged
        // token and all five AWS fields. Every other type needs Google and Microsoft options, plus
        // their credentials when the option is not NONE.
        switch (serviceAdminRequest.getAccountType()) {
            case OPEN_TYPE:
                // do nothing
                break;
            case GAKKEN_ID:
                if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "AccountType Invalid");
                }

                // Blank means null or whitespace only; trim is applied for the check, not to the
                // stored value.
                if (serviceAdminRequest.getGakkenServiceCode() == null || serviceAdminRequest.getGakkenServiceCode().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GakkenServiceCode is null");
                }

                if (serviceAdminRequest.getGakkenSecretKey() == null || serviceAdminRequest.getGakkenSecretKey().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GakkenSecretKey is null");
                }

                if (serviceAdminRequest.getGakkenPrivilegedAccessToken() == null || serviceAdminRequest.getGakkenPrivilegedAccessToken().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GakkenPrivilegedAccessToken is null");
                }

                // emailSender is optional, but when it is given it must be a valid address.
                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    ValidatorUtil.validateEmail(serviceAdminRequest.getEmailSender().trim());
                }

                if (serviceAdminRequest.getAccessKey() == null || serviceAdminRequest.getAccessKey().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Access key is null");
                }

                if (serviceAdminRequest.getSecretKey() == null || serviceAdminRequest.getSecretKey().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Secret key is null");
                }

                if (serviceAdminRequest.getBucketOrder() == null || serviceAdminRequest.getBucketOrder().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Bucket Order is null");
                }

                if (serviceAdminRequest.getBucketResult() == null || serviceAdminRequest.getBucketResult().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Bucket result is null");
                }

                if (serviceAdminRequest.getRegion() == null || serviceAdminRequest.getRegion().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Region is null");
                }

                break;
            default:
                if (serviceAdminRequest.getGoogleOption() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "GoogleOption is null");
                }

                if (serviceAdminRequest.getMicrosoftLoginOption() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "MicrosoftLoginOption is null");
                }

                // USERNAME accounts cannot use GoogleOption.LOGIN; the other Google options still
                // pass for them.
                if (serviceAdminRequest.getAccountType().equals(AccountType.USERNAME)
                        && serviceAdminRequest.getGoogleOption().equals(GoogleOption.LOGIN)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Do not support this option");
                }

                if (!serviceAdminRequest.getGoogleOption().equals(GoogleOption.NONE)) {
                    if (serviceAdminRequest.getGoogleId() == null || serviceAdminRequest.getGoogleId().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Id is null");
                    }

                    if (serviceAdminRequest.getGoogleSecretKey() == null || serviceAdminRequest.getGoogleSecretKey().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Secret Key is null");
                    }
                }

                // When Microsoft SSO is on, only its client id is required; no Microsoft secret is
                // checked here.
                if (!serviceAdminRequest.getMicrosoftLoginOption().equals(MicrosoftLoginOption.NONE)) {
                    if (serviceAdminRequest.getClientIdMicrosoftSSO() == null || serviceAdminRequest.getClientIdMicrosoftSSO().trim().isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ClientIdMicrosoftSSO is null");
                    }
                }

                if (serviceAdminRequest.getEmailSender() != null && !serviceAdminRequest.getEmailSender().trim().isEmpty()) {
                    ValidatorUtil.validateEmail(serviceAdminRequest.getEmailSender().trim());
                }
                break;
        }

        // If subscription status is shown, a gateway is mandatory, because a PaymentSetting is
        // created below for exactly these requests.
        if (serviceAdminRequest.getIsShowSubscriptionStatus()) {
            if (serviceAdminRequest.getPaymentGateway() == null) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "PaymentGateway cannot be null");
            }
        }

        // emailUser is always required and validated, independently of emailSender, and is checked
        // for duplicates among the company's active users further down.
        ValidatorUtil.validateEmail(serviceAdminRequest.getEmailUser().trim());

        // A PATH must be unique within the company. A FULL_DOMAIN must be unique among all
        // FULL_DOMAIN service admins of every company. Any other DomainType is rejected.
        switch (serviceAdminRequest.getDomainType()) {
            case PATH:
                ValidatorUtil.validatePathServiceAdmin(serviceAdminRequest.getPath().trim());
                ServiceAdmin existedPath = serviceAdminService.getByPathAndCompanyId(serviceAdminRequest.getPath().trim(), authUser.getCompanyId());
                ValidatorUtil.mustNull(existedPath, APIStatus.ERR_PATH_ALREADY_EXISTED);
                break;
            case FULL_DOMAIN:
                ValidatorUtil.isValidDomain(serviceAdminRequest.getPath().trim());
                ServiceAdmin serviceAdminExist = serviceAdminService.getByPathAndDomainType(serviceAdminRequest.getPath().trim(), DomainType.FULL_DOMAIN);
                ValidatorUtil.mustNull(serviceAdminExist, APIStatus.ERR_DOMAIN_DUPLICATED);
                break;
            default:
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }

        // PaymentGateway.GAKKEN_ID is accepted only for GAKKEN_ID accounts; a null gateway passes
        // because equals is called on the constant.
        if (!serviceAdminRequest.getAccountType().equals(AccountType.GAKKEN_ID)
                && PaymentGateway.GAKKEN_ID.equals(serviceAdminRequest.getPaymentGateway())) {
            throw new ApplicationException(APIStatus.ERR_PAYMENT_GATEWAY_NOT_VALID);
        }

        // Any active user of the company with this email blocks the creation.
        List<User> existedEmail = userService.getAllByEmailAndCompanyIdAndStatus(serviceAdminRequest.getEmailUser().trim(), company.getId(), Constant.Status.ACTIVE);
        if (existedEmail != null && !existedEmail.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_EMAIL_ALREADY_EXISTED);
        }

        // Order matters from here. The service admin is created first because every later record
        // is keyed by its id. The user is needed by the content group, and both feed the user
        // group.
        ServiceAdmin serviceAdmin = serviceAdminHelper.createServiceAdmin(serviceAdminRequest, company);
        PaymentSetting paymentSetting = null;

        if (serviceAdminRequest.getIsShowSubscriptionStatus()) {
            paymentSetting = serviceAdminHelper.createPaymentSetting(serviceAdminRequest, serviceAdmin);
        }

        if (serviceAdminRequest.getAccountType().equals(AccountType.GAKKEN_ID)) {
            serviceAdminHelper.createGakkenTermsAndCondition(serviceAdmin);
        }

        User user = userHelper.createUser(serviceAdminRequest, serviceAdmin.getId(), company.getId());

        ContentGroup contentGroup = serviceAdminHelper.createContentGroup(serviceAdminRequest, company, serviceAdmin.getId(), user);

        serviceAdminHelper.createUserGroup(serviceAdminRequest, company, serviceAdmin.getId(), contentGroup, user);

        serviceAdminHelper.createPageTitle(company, serviceAdmin.getId());

        serviceAdminHelper.createBanner(company, serviceAdmin.getId());

        serviceAdminHelper.createLayoutSetting(company, serviceAdmin.getId());

        // Login labels follow the account type: USERNAME shows "Username", EMAIL shows "E-mail",
        // and every other type, GAKKEN_ID and OPEN_TYPE included, shows "E-mail or username".
        CustomLogin customLogin = new CustomLogin();
        customLogin.setCompanyId(company.getId());
        customLogin.setServiceAdminId(serviceAdmin.getId());
        customLogin.setTitleOfEmailField(serviceAdmin.getAccountType().equals(AccountType.USERNAME) ? "Username" :
                serviceAdmin.getAccountType().equals(AccountType.EMAIL) ? "E-mail" : "E-mail or username");
        customLogin.setTitleOfPasswordField("Password");
        customLoginService.saveAndUpdate(customLogin);

        // Header, Input, Body and Footer rows are created ACTIVE with only their keys set, and
        // getView fails if any one of them is missing.
        Header header = new Header();
        header.setCompanyId(company.getId());
        header.setServiceAdminId(serviceAdmin.getId());
        header.setStatus(Constant.Status.ACTIVE.getValue());
        headerService.saveAndUpdate(header);

        Input input = new Input();
        input.setCompanyId(company.getId());
        input.setServiceAdminId(serviceAdmin.getId());
        input.setStatus(Constant.Status.ACTIVE.getValue());
        inputService.saveAndUpdate(input);

        Body body = new Body();
        body.setCompanyId(company.getId());
        body.setServiceAdminId(serviceAdmin.getId());
        body.setStatus(Constant.Status.ACTIVE.getValue());
        bodyService.saveAndUpdate(body);

        Footer footer = new Footer();
        footer.setCompanyId(company.getId());
        footer.setServiceAdminId(serviceAdmin.getId());
        footer.setStatus(Constant.Status.ACTIVE.getValue());
        footerService.saveAndUpdate(footer);

        serviceAdminHelper.createSeoSettings(company.getId(), serviceAdmin.getId());

        serviceAdminHelper.createTabSetting(company, serviceAdmin.getId());

        // createContentSearchResultSetting returns the Button that createSearchResultSetting
        // takes, so these two calls must stay in this order.
        Button buttonViewBook = serviceAdminHelper.createContentSearchResultSetting(company, serviceAdmin.getId());

        serviceAdminHelper.createSearchResultSetting(company, buttonViewBook, serviceAdmin.getId());

        searchBoxTabHelper.createTab(company, serviceAdmin.getId().longValue());

        serviceAdminHelper.createSortField(company, serviceAdmin.getId());

        serviceAdminHelper.createWatermark(company.getId(), serviceAdmin.getId());

        serviceAdminHelper.createCustomSentEmail(company.getId(), serviceAdmin.getId());

        serviceAdminHelper.createHashTagSetting(serviceAdmin);

        // The AWS payment record exists only for GAKKEN_ID and is put into the response; for other
        // types the response receives null.
        GakkenAwsPayment gakkenAwsPayment = null;
        if (AccountType.GAKKEN_ID.equals(serviceAdminRequest.getAccountType())) {
            gakkenAwsPayment = serviceAdminHelper.createGakkenAwsPayment(company.getId(), serviceAdmin.getId(), serviceAdminRequest);
        }

        return responseUtil.successResponse(new ServiceAdminResponse(serviceAdmin, user, paymentSetting, gakkenAwsPayment));
    }

    /**
     * Pages the company's service admins filtered by search_key, with defaults page=1 and size=5;
     * the inherited validatePageSize checks both before the query. sort=true is passed on as the
     * ascending flag.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageServiceAdmin(
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @AuthSession AuthUser authUser) {

        // The company comes from the helper, and its id, not the raw session value, scopes the
        // query.
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());
        validatePageSize(page, size);

        Page<ServiceAdmin> serviceAdminPage = serviceAdminService.getListServiceAdminPagingAndCompanyId(company.getId(), searchKey, page, size, isAsc);

        return responseUtil.successResponse(serviceAdminPage);
    }

    /**
     * Returns every service admin of the caller's company in one list, with no paging or filter.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListServiceAdmin(@AuthSession AuthUser authUser) {
        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());

        return responseUtil.successResponse(serviceAdminList);
    }

    /**
     * Company admins and service admins read a service admin together with its login user, its
     * active payment setting when subscription status is shown, and its AWS payment record for
     * GAKKEN_ID. Each missing dependency fails with its own APIStatus.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getServiceAdminDetail(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        // checkPermissionCompany returns the id the caller may read and replaces the path id with
        // it; the lookup below is still limited to the caller's company.
        id = serviceAdminHelper.checkPermissionCompany(id, authUser);

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        PaymentSetting paymentSetting = null;
        if (serviceAdmin.isShowSubscriptionStatus()) {
            paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());
            ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);
        }

        User user = userService.getUserServiceAdmin(serviceAdmin.getId(), authUser.getCompanyId());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        // A null time zone is reported as "Asia/Tokyo", the same fallback the billing endpoints
        // use; only the returned object changes, since this method makes no save call.
        if (user.getTimeZone() == null) {
            user.setTimeZone("Asia/Tokyo");
        }

        GakkenAwsPayment gakkenAwsPayment = null;
        if (AccountType.GAKKEN_ID.equals(serviceAdmin.getAccountType())) {
            gakkenAwsPayment = gakkenAwsPaymentService.getByServiceAdminIdAndCompanyId(serviceAdmin.getId(), serviceAdmin.getCompanyId());
            ValidatorUtil.notNull(gakkenAwsPayment, APIStatus.ERR_GAKKEN_AWS_PAYMENT_NOT_FOUND);
        }

        return responseUtil.successResponse(new ServiceAdminResponse(serviceAdmin, user, paymentSetting, gakkenAwsPayment));
    }

    /**
     * SYSTEM_ADMIN only: fetches the one service admin of the company named by company_id, with
     * the same payment and AWS details as the detail endpoint.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/get-single-service", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getSingleServiceByCompany(@RequestParam(name = "company_id", required = false) Long companyId
            , @AuthSession AuthUser authUser) {
        if (companyId == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "company id is null");
        }

        Company company = companyService.getCompanyByIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // Rejects MULTIPLE_SERVICE and GAKKEN_SERVICE, so SINGLE_SERVICE and any other or null
        // company type go on.
        if (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())
                || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType())) {
            throw new ApplicationException(APIStatus.ERR_COMPANY_TYPE_INVALID);
        }

        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
        ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // The company must own exactly one service admin: none fails above with
        // ERR_SERVICE_ADMIN_NOT_FOUND, and two or more fail here with ERR_COMPANY_TYPE_INVALID.
        if (serviceAdminList.size() > 1) {
            throw new ApplicationException(APIStatus.ERR_COMPANY_TYPE_INVALID);
        }

        ServiceAdmin serviceAdmin = serviceAdminList.get(0);

        PaymentSetting paymentSetting = null;
        if (serviceAdmin.isShowSubscriptionStatus()) {
            paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());
            ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);
        }

        User user = userService.getUserServiceAdmin(serviceAdmin.getId(), company.getId());
        ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

        if (user.getTimeZone() == null) {
            user.setTimeZone("Asia/Tokyo");
        }

        GakkenAwsPayment gakkenAwsPayment = null;
        if (AccountType.GAKKEN_ID.equals(serviceAdmin.getAccountType())) {
            gakkenAwsPayment = gakkenAwsPaymentService.getByServiceAdminIdAndCompanyId(serviceAdmin.getId(), serviceAdmin.getCompanyId());
            ValidatorUtil.notNull(gakkenAwsPayment, APIStatus.ERR_GAKKEN_AWS_PAYMENT_NOT_FOUND);
        }

        return responseUtil.successResponse(new ServiceAdminResponse(serviceAdmin, user, paymentSetting, gakkenAwsPayment));
    }

    /**
     * Soft delete. The lookup is limited to the caller's company, so an id from another company
     * gives ERR_SERVICE_ADMIN_NOT_FOUND. doDeleteAllDataServiceAdmin runs first, and only after it
     * returns is the row marked INACTIVE and saved.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteServiceAdmin(@PathVariable("id") Long id
            , @AuthSession AuthUser authUser) {

        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        serviceAdminHelper.doDeleteAllDataServiceAdmin(company, serviceAdmin.getId());

        serviceAdmin.setStatus(Constant.Status.INACTIVE.getValue());

        serviceAdminService.save(serviceAdmin);

        return responseUtil.successResponse("OK");
    }

    /**
     * Updates the active PaymentSetting of one service admin. COMPANY_ADMIN names the target in
     * the body within its own company, and SYSTEM_ADMIN must name both service admin and company
     * in the body. Any other role, such as SERVICE_ADMIN, is pinned to its session ids, and the
     * body ids are ignored.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/update-payment", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateServiceAdminPayment(@RequestBody @Valid ServiceAdminUpdatePayment serviceAdminUpdatePayment,
                                                        @AuthSession AuthUser authUser) {
        Long serviceAdminId = null;
        Long companyId = null;

        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                if (serviceAdminUpdatePayment.getServiceAdminId() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Service admin id is null");
                }

                serviceAdminId = serviceAdminUpdatePayment.getServiceAdminId();
                companyId = authUser.getCompanyId();
                break;
            case SYSTEM_ADMIN:
                if (serviceAdminUpdatePayment.getServiceAdminId() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Service admin id is null");
                }

                serviceAdminId = serviceAdminUpdatePayment.getServiceAdminId();

                if (serviceAdminUpdatePayment.getCompanyId() == null) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "company id is null");
                }

                companyId = serviceAdminUpdatePayment.getCompanyId();

                break;
            default:
                serviceAdminId = authUser.getServiceAdminId();
                companyId = authUser.getCompanyId();
                break;
        }

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(serviceAdminId, companyId);
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        PaymentSetting paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(companyId, serviceAdmin.getId());
        ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);

        // A blank value means keep the stored one, so a client can send only the fields it
        // changes; non-blank values are stored without trimming.
        if (serviceAdminUpdatePayment.getClientId() != null && !serviceAdminUpdatePayment.getClientId().trim().isEmpty()) {
            paymentSetting.setClientId(serviceAdminUpdatePayment.getClientId());
        }

        if (serviceAdminUpdatePayment.getClientSecret() != null && !serviceAdminUpdatePayment.getClientSecret().trim().isEmpty()) {
            paymentSetting.setClientSecret(serviceAdminUpdatePayment.getClientSecret());
        }

        // Gateway-specific fields: DRARITO takes only the token API, and GMO takes shop id and
        // password and then checks the merged settings. Any other gateway stores just the client
        // id and secret set above.
        switch (paymentSetting.getPaymentGateway()) {
            case DRARITO:
                if (serviceAdminUpdatePayment.getDraritoTokenApi() != null && !serviceAdminUpdatePayment.getDraritoTokenApi().trim().isEmpty()) {
                    paymentSetting.setDraritoTokenApi(serviceAdminUpdatePayment.getDraritoTokenApi());
                }

                break;
            case GMO:
                if (serviceAdminUpdatePayment.getGmoShopId() != null && !serviceAdminUpdatePayment.getGmoShopId().trim().isEmpty()) {
                    paymentSetting.setGmoShopId(serviceAdminUpdatePayment.getGmoShopId());
                }

                if (serviceAdminUpdatePayment.getGmoShopPass() != null && !serviceAdminUpdatePayment.getGmoShopPass().trim().isEmpty()) {
                    paymentSetting.setGmoShopPass(serviceAdminUpdatePayment.getGmoShopPass());
                }

                // The check runs on the merged values, with stored ones filling the fields left
                // blank, so a change to one GMO field is verified together with the others. A
                // failed check throws before the save call is reached.
                boolean isCheck = gmoCardHelper.checkSettingInfo(paymentSetting.getClientId(), paymentSetting.getClientSecret(),
                        paymentSetting.getGmoShopId(), paymentSetting.getGmoShopPass());
                if (!isCheck) {
                    throw new ApplicationException(APIStatus.ERR_GMO_API_SETTING);
                }
                break;
            default:
                break;
        }

        paymentSettingService.save(paymentSetting);
        return responseUtil.successResponse(paymentSetting);
    }

    /**
     * Partially updates a service admin and its login user. Most fields change only when present,
     * and string fields also only when non-blank. Several fields are reserved for COMPANY_ADMIN,
     * and credentials per account type are handled in the final switch. Checks mostly run before
     * any write, but the maxUser branch already calls APIService and saves a user group before the
     * final saves.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateServiceAdmin(@PathVariable("id") Long id, @RequestBody @Valid ServiceAdminUpdateRequest serviceAdminUpdateRequest,
                                                        @AuthSession AuthUser authUser) {

        // A SERVICE_ADMIN may update only its own record; a path id that differs is refused with
        // ERR_FORBIDDEN rather than redirected.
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
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        User userServiceAdmin = userService.getUserServiceAdmin(serviceAdmin.getId(), authUser.getCompanyId());
        ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // The zone is validated with ZoneId.of: "Asia/Tokyo" passes and "Tokyo" throws, which
        // becomes ERR_ZONE_ID. It is stored on the login user, not on the service admin.
        if (serviceAdminUpdateRequest.getTimeZone() != null && !serviceAdminUpdateRequest.getTimeZone().trim().isEmpty()) {
            try {
                ZoneId.of(serviceAdminUpdateRequest.getTimeZone().trim());
            }catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }

            userServiceAdmin.setTimeZone(serviceAdminUpdateRequest.getTimeZone().trim());
        }

        // Google credentials are demanded only when none are stored yet; with a stored googleId,
        // switching the option to LOGIN needs no new id. GAKKEN_ID accounts skip these checks
        // entirely.
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && serviceAdminUpdateRequest.getGoogleOption() != null) {

            if (serviceAdmin.getAccountType().equals(AccountType.USERNAME)
                    && serviceAdminUpdateRequest.getGoogleOption().equals(GoogleOption.LOGIN)) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Do not support this option");
            }

            if ((serviceAdmin.getGoogleId() == null || serviceAdmin.getGoogleId().trim().isEmpty())
                    && !serviceAdminUpdateRequest.getGoogleOption().equals(GoogleOption.NONE)) {
                if (serviceAdminUpdateRequest.getGoogleId() == null || serviceAdminUpdateRequest.getGoogleId().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Id is null");
                }
            }

            if ((serviceAdmin.getGoogleSecretKey() == null || serviceAdmin.getGoogleSecretKey().trim().isEmpty())
                    && !serviceAdminUpdateRequest.getGoogleOption().equals(GoogleOption.NONE)) {
                if (serviceAdminUpdateRequest.getGoogleSecretKey() == null || serviceAdminUpdateRequest.getGoogleSecretKey().trim().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Google Secret Key is null");
                }
            }
        }

        // Same rule for Microsoft: a client id is required only when none is stored and the new
        // option is not NONE.
        if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID) && serviceAdminUpdateRequest.getMicrosoftLoginOption() != null
                && (serviceAdmin.getClientIdMicrosoftSso() == null || serviceAdmin.getClientIdMicrosoftSso().trim().isEmpty())
                && !serviceAdminUpdateRequest.getMicrosoftLoginOption().equals(MicrosoftLoginOption.NONE)) {
            if (serviceAdminUpdateRequest.getClientIdMicrosoftSSO() == null || serviceAdminUpdateRequest.getClientIdMicrosoftSSO().trim().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Microsoft client Id is null");
            }
        }

        // OPEN_TYPE accounts skip this check because the sender is stored only for other account
        // types below.
        if (!serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE)
                && serviceAdminUpdateRequest.getEmailSender() != null && !serviceAdminUpdateRequest.getEmailSender().trim().isEmpty()) {
            ValidatorUtil.validateEmail(serviceAdminUpdateRequest.getEmailSender().trim());
        }

        // A path is validated and checked for duplicates only when it really changes; the same
        // value, a blank or null leaves it alone. The domain type cannot change here, so the
        // stored type picks which rule applies.
        if (serviceAdminUpdateRequest.getPath() != null && !serviceAdminUpdateRequest.getPath().trim().isEmpty()
                && !serviceAdmin.getPath().equals(serviceAdminUpdateRequest.getPath().trim())) {
            switch (serviceAdmin.getDomainType()) {
                case PATH:
                    ValidatorUtil.validatePathServiceAdmin(serviceAdminUpdateRequest.getPath().trim());
                    ServiceAdmin existedPath = serviceAdminService.getByPathAndCompanyId(serviceAdminUpdateRequest.getPath().trim(), authUser.getCompanyId());
                    ValidatorUtil.mustNull(existedPath, APIStatus.ERR_PATH_ALREADY_EXISTED);
                    break;
                case FULL_DOMAIN:
                    ValidatorUtil.isValidDomain(serviceAdminUpdateRequest.getPath().trim());
                    ServiceAdmin existedPath1 = serviceAdminService.getByPathAndDomainType(serviceAdminUpdateRequest.getPath().trim(), DomainType.FULL_DOMAIN);
                    ValidatorUtil.mustNull(existedPath1, APIStatus.ERR_DOMAIN_DUPLICATED);
                    break;
                default:
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }
            serviceAdmin.setPath(serviceAdminUpdateRequest.getPath().trim());
        }

        // gtmId accepts an empty string, which clears it; only null means no change.
        if (serviceAdminUpdateRequest.getGtmId() != null) {
            serviceAdmin.setGtmId(serviceAdminUpdateRequest.getGtmId().trim());
        }

        if (serviceAdminUpdateRequest.getName() != null && !serviceAdminUpdateRequest.getName().trim().isEmpty()) {
            serviceAdmin.setName(serviceAdminUpdateRequest.getName().trim());
        }

        if (!serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE)) {
            // A settingLogin of 0 or less means no change; the getEnum result is unused, so the
            // call serves only as a check on the value.
            if (serviceAdminUpdateRequest.getSettingLogin() > 0) {
                Constant.SettingLogin.getEnum(serviceAdminUpdateRequest.getSettingLogin());

                serviceAdmin.setSettingLogin(serviceAdminUpdateRequest.getSettingLogin());
            }

            // Unlike name, emailSender can be set to an empty string.
            if (serviceAdminUpdateRequest.getEmailSender() != null) {
                serviceAdmin.setEmailSender(serviceAdminUpdateRequest.getEmailSender().trim());
            }
        }

        // Only company admins can change the sending permission and the content and user limits; a
        // service admin's values for these fields are ignored.
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole())) {
            // The sending flag applies to EMAIL, GAKKEN_ID and ALL accounts; for USERNAME or
            // OPEN_TYPE it is ignored.
            if ((serviceAdmin.getAccountType().equals(AccountType.EMAIL)
                    || serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    || serviceAdmin.getAccountType().equals(AccountType.ALL))
                    && serviceAdminUpdateRequest.getIsAllowServiceSendMail() != null) {
                serviceAdmin.setAllowServiceSendMail(serviceAdminUpdateRequest.getIsAllowServiceSendMail());
            }

            // A new maxContent must be at least the number of contents already assigned. With 12
            // contents, 10 fails with ERR_CONTENT_HAS_EXCEEDED, while 12 or more is accepted.
            if (serviceAdminUpdateRequest.getMaxContent() > 0) {
                if (serviceAdminUpdateRequest.getMaxContent() != serviceAdmin.getMaxContent()) {
                    List<Content> contents = contentServiceAdminService.getByAndCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());

                    if (serviceAdminUpdateRequest.getMaxContent() < contents.size()) {
                        throw new ApplicationException(APIStatus.ERR_CONTENT_HAS_EXCEEDED);
                    } else {
                        serviceAdmin.setMaxContent(serviceAdminUpdateRequest.getMaxContent());
                    }
                }
            }

            // maxUser must cover the quotas already given to non-default user groups. Groups of 30
            // and 20 sum to 50, so 40 fails with ERR_USER_HAS_EXCEEDED and 50 passes.
            if (serviceAdminUpdateRequest.getMaxUser() > 0) {
                if (serviceAdminUpdateRequest.getMaxUser() != serviceAdmin.getMaxUser()) {
                    List<UserGroup> userGroupList = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), false);
                    int totalMaxUser = userGroupList.stream().map(UserGroup::getMaxUser).reduce(0, Integer::sum);
                    if (serviceAdminUpdateRequest.getMaxUser() < totalMaxUser) {
                        throw new ApplicationException(APIStatus.ERR_USER_HAS_EXCEEDED);
                    }
                    // The first default user group must also not hold more users than the new
                    // limit. Its quota and session count are then set to the new maxUser, the
                    // backend staff and API key are updated through APIService, and the group is
                    // saved before the service admin.
                    List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);

                    if (!userGroups.isEmpty()) {
                        UserGroup userGroup = userGroups.get(0);
                        long totalUser = userService.countByUserGroupIdAndCompanyIdAndServiceAdminId(userGroup.getId(), company.getId(), serviceAdmin.getId());

                        if (serviceAdminUpdateRequest.getMaxUser() < totalUser) {
                            throw new ApplicationException(APIStatus.ERR_USER_HAS_EXCEEDED);
                        }

                        // When open sessions exceed the new limit, every session of the group is
                        // deleted, not only the surplus: 8 sessions with a maxUser of 5 log out
                        // all 8.
                        List<RedisSession> redisSessionList = redisSessionService.getListRedisSessionByUserGroupId(userGroup.getId());
                        if (redisSessionList.size() > serviceAdminUpdateRequest.getMaxUser()) {
                            redisSessionService.deleteAllToken(redisSessionList);
                        }
                        userGroup.setMaxUser(serviceAdminUpdateRequest.getMaxUser());
                        userGroup.setSession(serviceAdminUpdateRequest.getMaxUser());

                        // Both remote updates run before saveAndUpdate, so if APIService throws,
                        // the save below is never reached.
                        apiService.updateStaff(company.getApiKey(), userGroup.getStaffId(), company.getBeWebsiteHost(), company.getStaffRoleId(), userGroup.getName(), userGroup.getMaxUser());

                        apiService.updateAPIKey(userGroup.getStaffApiKey(), null, null, userGroup.getSession(), userGroup.getExpiryPeriodNumber(), userGroup.getStaffLoginId(), userGroup.getStaffPassword());
                        userGroupService.saveAndUpdate(userGroup);
                    }
                    serviceAdmin.setMaxUser(serviceAdminUpdateRequest.getMaxUser());
                }
            }
        }

        // getEnum is called only as a check; the raw integer is what gets stored.
        if (serviceAdminUpdateRequest.getOptionImportUser() != null) {
            Constant.OptionImportUser.getEnum(serviceAdminUpdateRequest.getOptionImportUser());
            serviceAdmin.setOptionImportUser(serviceAdminUpdateRequest.getOptionImportUser());
        }

        if (serviceAdminUpdateRequest.getIsNotificationOn() != null) {
            serviceAdmin.setNotificationOn(serviceAdminUpdateRequest.getIsNotificationOn());
        }

        // newInformation and thankYouWords accept empty strings, so sending "" clears them.
        if (serviceAdminUpdateRequest.getNewInformation() != null) {
            serviceAdmin.setNewInformation(serviceAdminUpdateRequest.getNewInformation().trim());
        }

        if (serviceAdminUpdateRequest.getThankYouWords() != null) {
            serviceAdmin.setThankYouWords(serviceAdminUpdateRequest.getThankYouWords().trim());
        }

        if (serviceAdminUpdateRequest.getIsActiveForgotPassword() != null) {
            serviceAdmin.setActiveForgotPassword(serviceAdminUpdateRequest.getIsActiveForgotPassword());
        }

        if (serviceAdminUpdateRequest.getIsShowLinkRegisterUser() != null) {
            serviceAdmin.setShowLinkRegisterUser(serviceAdminUpdateRequest.getIsShowLinkRegisterUser());
        }

        if (serviceAdminUpdateRequest.getIsChangePassword() != null) {
            serviceAdmin.setChangePassword(serviceAdminUpdateRequest.getIsChangePassword());
        }

        if (serviceAdminUpdateRequest.getIsCancelAccount() != null) {
            serviceAdmin.setCancelAccount(serviceAdminUpdateRequest.getIsCancelAccount());
        }

        // Both exceeded-session message fields can be set only while detection is already on in
        // the stored record. The detection toggle is applied further below, so a request that
        // turns detection on and sets the message together is refused with ERR_BAD_REQUEST.
        if (serviceAdminUpdateRequest.getIsDisplayMessageExceededSession() != null) {
            if (!serviceAdmin.isDetectExceededSession()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }

            serviceAdmin.setDisplayMessageExceededSession(serviceAdminUpdateRequest.getIsDisplayMessageExceededSession());
        }

        if (serviceAdminUpdateRequest.getExceededSessionMessage() != null) {
            if (!serviceAdmin.isDetectExceededSession()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }

            serviceAdmin.setExceededSessionMessage(serviceAdminUpdateRequest.getExceededSessionMessage().trim());
        }

        // Turning IP login off, from true to false, ends every session of the user groups using
        // LOGIN_BY_IP_ADDRESS: each backend session is closed through APIService, then its Redis
        // tokens are deleted. Turning it on, or sending the current value, changes only the flag.
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) && serviceAdminUpdateRequest.getIsLoginByIpAddress() != null) {
            if (!serviceAdminUpdateRequest.getIsLoginByIpAddress() && serviceAdmin.isLoginByIpAddress()) {
                List<UserGroup> userGroupList =
                        userGroupService.getAllByCompanyIdAndServiceAdminIdAndOptionLogin(authUser.getCompanyId(), serviceAdmin.getId(), Constant.OptionLogin.LOGIN_BY_IP_ADDRESS.getValue());

                if (!userGroupList.isEmpty()) {
                    for (UserGroup userGroup : userGroupList) {
                        List<RedisSession> sessions = redisSessionService.getByCompanyIdAndUserGroupId(authUser.getCompanyId(), userGroup.getId());
                        if (!sessions.isEmpty()) {
                            for (RedisSession session : sessions) {
                                apiService.closeSession(userGroup.getStaffApiKey(), session.getBeSession());
                            }
                            redisSessionService.deleteAllToken(sessions);
                        }
                    }
                }
            }

            serviceAdmin.setLoginByIpAddress(serviceAdminUpdateRequest.getIsLoginByIpAddress());
        }

        // Only the flag changes here and no PaymentSetting is created, while the detail and view
        // endpoints require an active one once the flag is true.
        if (serviceAdminUpdateRequest.getShowSubscriptionStatus() != null && Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole())) {
            serviceAdmin.setShowSubscriptionStatus(serviceAdminUpdateRequest.getShowSubscriptionStatus());
        }

        // When detection really changes, the display flag is forced to match it, overriding any
        // isDisplayMessageExceededSession set earlier in the same request; turning detection off
        // therefore always hides the message.
        if (authUser.getSystemRole().equals(Constant.SystemRole.COMPANY_ADMIN)
                && serviceAdminUpdateRequest.getIsDetectExceededSession() != null
                && serviceAdminUpdateRequest.getIsDetectExceededSession() != serviceAdmin.isDetectExceededSession()) {
            serviceAdmin.setDetectExceededSession(serviceAdminUpdateRequest.getIsDetectExceededSession());
            if (serviceAdmin.isDetectExceededSession()) {
                serviceAdmin.setDisplayMessageExceededSession(true);
            } else {
                serviceAdmin.setDisplayMessageExceededSession(false);
            }
        }

        // Credentials by account type; OPEN_TYPE has none. For GAKKEN_ID the AWS payment record
        // must exist, and only non-blank fields overwrite it.
        switch (serviceAdmin.getAccountType()) {
            case OPEN_TYPE:
                break;
            case GAKKEN_ID:
                if (serviceAdminUpdateRequest.getGakkenServiceCode() != null && !serviceAdminUpdateRequest.getGakkenServiceCode().trim().isEmpty()) {
                    serviceAdmin.setGakkenServiceCode(serviceAdminUpdateRequest.getGakkenServiceCode().trim());
                }

                if (serviceAdminUpdateRequest.getGakkenSecretKey() != null && !serviceAdminUpdateRequest.getGakkenSecretKey().trim().isEmpty()) {
                    serviceAdmin.setGakkenSecretKey(serviceAdminUpdateRequest.getGakkenSecretKey().trim());
                }

                if (serviceAdminUpdateRequest.getGakkenPrivilegedAccessToken() != null && !serviceAdminUpdateRequest.getGakkenPrivilegedAccessToken().trim().isEmpty()) {
                    serviceAdmin.setGakkenPrivilegedAccessToken(serviceAdminUpdateRequest.getGakkenPrivilegedAccessToken().trim());
                }

                if (serviceAdminUpdateRequest.getIsAutoRegisterGakkenAccountAtLogin() != null) {
                    serviceAdmin.setAutoRegisterGakkenAccountAtLogin(serviceAdminUpdateRequest.getIsAutoRegisterGakkenAccountAtLogin());
                }

                // Mobile settings need both a company admin and a company that supports the mobile
                // app. authKey and customName are applied only when web mobile is enabled after
                // the flag update just above, so they can be set in the same request that enables
                // it.
                if (authUser.getSystemRole().equals(Constant.SystemRole.COMPANY_ADMIN) && company.isSupportMobileApp()) {
                    if (serviceAdminUpdateRequest.getIsEnableWebMobile() != null) {
                        serviceAdmin.setEnableWebMobile(serviceAdminUpdateRequest.getIsEnableWebMobile());
                    }

                    if (serviceAdmin.isEnableWebMobile()) {
                        if (StringUtil.isNotNullAndNotEmpty(serviceAdminUpdateRequest.getAuthKey())) {
                            serviceAdmin.setAuthKey(serviceAdminUpdateRequest.getAuthKey().trim());
                        }

                        if (serviceAdminUpdateRequest.getCustomName() != null) {
                            serviceAdmin.setCustomName(serviceAdminUpdateRequest.getCustomName().trim());
                        }
                    }
                }

                GakkenAwsPayment gakkenAwsPayment = gakkenAwsPaymentService.getByServiceAdminIdAndCompanyId(serviceAdmin.getId(), serviceAdmin.getCompanyId());
                ValidatorUtil.notNull(gakkenAwsPayment, APIStatus.ERR_GAKKEN_AWS_PAYMENT_NOT_FOUND);

                // AWS fields are stored as sent, without trim, unlike the code and key fields
                // above.
                if (serviceAdminUpdateRequest.getAccessKey() != null && !serviceAdminUpdateRequest.getAccessKey().trim().isEmpty()) {
                    gakkenAwsPayment.setAccessKey(serviceAdminUpdateRequest.getAccessKey());
                }

                if (serviceAdminUpdateRequest.getSecretKey() != null && !serviceAdminUpdateRequest.getSecretKey().trim().isEmpty()) {
                    gakkenAwsPayment.setSecretKey(serviceAdminUpdateRequest.getSecretKey());
                }

                if (serviceAdminUpdateRequest.getBucketOrder() != null && !serviceAdminUpdateRequest.getBucketOrder().trim().isEmpty()) {
                    gakkenAwsPayment.setBucketOrder(serviceAdminUpdateRequest.getBucketOrder());
                }

                if (serviceAdminUpdateRequest.getBucketResult() != null && !serviceAdminUpdateRequest.getBucketResult().trim().isEmpty()) {
                    gakkenAwsPayment.setBucketResult(serviceAdminUpdateRequest.getBucketResult());
                }

                if (serviceAdminUpdateRequest.getRegion() != null && !serviceAdminUpdateRequest.getRegion().trim().isEmpty()) {
                    gakkenAwsPayment.setRegion(serviceAdminUpdateRequest.getRegion());
                }

                // Saved even when none of its fields changed.
                gakkenAwsPaymentService.save(gakkenAwsPayment);

                break;
            default:
                // For account types other than GAKKEN_ID and OPEN_TYPE, the options validated
                // earlier are applied. googleId and the secret are trimmed; the Microsoft client
                // id is stored as sent.
                if (serviceAdminUpdateRequest.getGoogleOption() != null) {
                    serviceAdmin.setGoogleOption(serviceAdminUpdateRequest.getGoogleOption());
                }

                if (serviceAdminUpdateRequest.getGoogleId() != null && !serviceAdminUpdateRequest.getGoogleId().trim().isEmpty()) {
                    serviceAdmin.setGoogleId(serviceAdminUpdateRequest.getGoogleId().trim());
                }

                if (serviceAdminUpdateRequest.getGoogleSecretKey() != null && !serviceAdminUpdateRequest.getGoogleSecretKey().trim().isEmpty()) {
                    serviceAdmin.setGoogleSecretKey(serviceAdminUpdateRequest.getGoogleSecretKey().trim());
                }

                if (serviceAdminUpdateRequest.getClientIdMicrosoftSSO() != null && !serviceAdminUpdateRequest.getClientIdMicrosoftSSO().trim().isEmpty()) {
                    serviceAdmin.setClientIdMicrosoftSso(serviceAdminUpdateRequest.getClientIdMicrosoftSSO());
                }

                if (serviceAdminUpdateRequest.getMicrosoftLoginOption() != null) {
                    serviceAdmin.setMicrosoftLoginOption(serviceAdminUpdateRequest.getMicrosoftLoginOption());
                }
                break;
        }

        // The login user is saved too, because its time zone may have changed above.
        serviceAdminService.save(serviceAdmin);
        userService.saveAndUpdate(userServiceAdmin);

        return responseUtil.successResponse(serviceAdmin);
    }

    /**
     * Public endpoint that returns the full view configuration for a domain and optional path. It
     * resolves company and service admin, then reads every per-service setting that
     * createServiceAdmin makes. Any required record that is missing aborts with its own APIStatus,
     * so every service admin needs all of them for this call to succeed.
     */
    @RequestMapping(path = "/public/view-settings", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getView(@RequestParam(name = "domain") String domain
            , @RequestParam(name = "path", required = false, defaultValue = "") String path) {
        Company company = null;
        ServiceAdmin serviceAdmin = null;

        // The helper returns company and service admin as a pair, and every query below is scoped
        // to these two ids.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();

        CustomLogin customLogin = customLoginService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(customLogin, APIStatus.ERR_CUSTOM_LOGIN_NOT_FOUND);

        Banner banner = bannerService.getBannerByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(banner, APIStatus.ERR_BANNER_NOT_FOUND);

        // Banner images come sorted by ordinal number, ascending, and BannerResponse keeps that
        // order.
        List<BannerImage> bannerImageList =
                bannerImageService.getAllByCompanyIdAndServiceAdminIdAndBannerIdAndOrdinalNumberAsc(company.getId(), serviceAdmin.getId(), banner.getId());

        List<BannerImageResponse> bannerImageResponses = bannerImageList.stream().map(BannerImageResponse::new).collect(Collectors.toList());
        BannerResponse bannerResponse = new BannerResponse(banner);
        bannerResponse.setBannerImageResponseList(bannerImageResponses);

        PageTitle pageTitle = pageTitleService.getPageTitleByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(pageTitle, APIStatus.ERR_PAGE_TITLE_NOT_FOUND);

        LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(layoutSetting, APIStatus.ERR_LAYOUT_SETTING_NOT_FOUND);
        LayoutSettingResponse layoutSettingResponse = new LayoutSettingResponse(layoutSetting);

        Header header = headerService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(header, APIStatus.ERR_HEADER_NOT_FOUND);

        Body body = bodyService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(body, APIStatus.ERR_BODY_NOT_FOUND);

        Input input = inputService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(input, APIStatus.ERR_INPUT_NOT_FOUND);

        Footer footer = footerService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(footer, APIStatus.ERR_FOOTER_NOT_FOUND);

        List<Link> links = linkService.getByFooterIdAndCompanyIdAndServiceAdminId(footer.getId(), company.getId(), serviceAdmin.getId());

        FooterLinkResponse footerLink = new FooterLinkResponse(footer, links);

        // Search boxes reach tabs through SearchBoxTab link rows. Tabs give tab ids, the link rows
        // give distinct search box ids, and one query fetches the boxes limited to this service
        // admin. Content groups for all boxes are loaded in one helper call, keyed by search box
        // id.
        List<Tab> tabs = tabService.getListByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        List<Long> tabIds = tabs.stream().map(Tab::getId).collect(Collectors.toList());
        List<SearchBoxTab> searchBoxTabs = searchBoxTabService.getAllByTabIdIn(tabIds);
        List<Long> searchBoxIds = searchBoxTabs.stream().map(SearchBoxTab::getSearchBoxId).distinct().collect(Collectors.toList());
        List<SearchBox> searchBoxTabList = searchBoxService.getAllByIdInAndCompanyIdAndServiceAdminId(searchBoxIds, company.getId(), serviceAdmin.getId());
        Map<Long, List<ContentGroupResponse>> finalMapContentGroupResponseSearchBox =
                searchBoxHelper.getContentGroupResponseForSearchBoxes(searchBoxTabList, company.getId(), serviceAdmin.getId());
        List<SearchTabResponse> searchTabResponses = new ArrayList<>();
        for (Tab tab : tabs) {
            List<SearchBoxResponse> searchBoxResponseList = new ArrayList<>();
            // For each tab, every link row is compared with every box, so a box appears under a
            // tab once per link row that joins them. Size and ordinal number come from the link
            // row, not the box. With T tabs, L links and B boxes this makes T×L×B comparisons.
            searchBoxTabs.forEach(searchBoxTab -> searchBoxTabList.forEach(searchBox -> {
                if (searchBox.getId().equals(searchBoxTab.getSearchBoxId())
                        && tab.getId().equals(searchBoxTab.getTabId())) {
                    SearchBoxResponse searchBoxResponse = new SearchBoxResponse();
                    searchBoxResponse.setId(searchBox.getId());
                    searchBoxResponse.setCompanyId(searchBox.getCompanyId());
                    searchBoxResponse.setLabel(searchBox.getLabel());
                    searchBoxResponse.setSearchFields(searchBox.getSearchFields());
                    searchBoxResponse.setOperation(searchBox.getOperation());
                    searchBoxResponse.setMatchValue(searchBox.getMatchValue());
                    searchBoxResponse.setStatus(searchBox.getStatus());
                    searchBoxResponse.setCreatedDate(searchBox.getCreatedDate());
                    searchBoxResponse.setUpdatedDate(searchBox.getUpdatedDate());
                    searchBoxResponse.setShowLabel(searchBox.isShowLabel());
                    searchBoxResponse.setSize(searchBoxTab.getSize());
                    searchBoxResponse.setOrdinalNumber(searchBoxTab.getOrdinalNumber());
                    // A box with no entry in the map gets null here rather than an empty list.
                    searchBoxResponse.setContentGroupResponseList(finalMapContentGroupResponseSearchBox.get(searchBox.getId()));
                    searchBoxResponseList.add(searchBoxResponse);
                }
            }));

            SearchTabResponse searchTabResponse = new SearchTabResponse(tab, searchBoxResponseList);
            searchTabResponses.add(searchTabResponse);
        }

        // Content detail parameters are optional, and an empty list is passed on as is.
        List<ContentDetailParam> contentDetailParams =
                contentDetailParamService.getListByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        ContentSearchResultSetting resultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(resultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);

        // Buttons attach to three settings through RelativeButton rows. All button ids are
        // gathered and fetched in one query, then each relation is matched back to its Button by
        // id; a relation whose button is not returned is dropped without error.
        List<RelativeButton> relativeButtonTabSettings =
                relativeButtonService.getAllByTabSettingIdAndCompanyIdAndServiceAdminId(tabSetting.getId(), company.getId(), serviceAdmin.getId());

        List<RelativeButton> relativeButtonSearchResultSetting =
                relativeButtonService.getAllBySearchResultSettingIdAndCompanyIdAndServiceAdminId(searchResultSetting.getId(), company.getId(), serviceAdmin.getId());

        List<RelativeButton> relativeButtonResultSettings =
                relativeButtonService.getAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminId(resultSetting.getId(), company.getId(), serviceAdmin.getId());

        // The three id lists are joined without removing repeats, so a button shared by two
        // settings appears twice in buttonIds.
        List<Long> buttonIds = relativeButtonTabSettings.stream().map(RelativeButton::getButtonId).collect(Collectors.toList());
        buttonIds.addAll(relativeButtonResultSettings.stream().map(RelativeButton::getButtonId).collect(Collectors.toList()));
        buttonIds.addAll(relativeButtonSearchResultSetting.stream().map(RelativeButton::getButtonId).collect(Collectors.toList()));

        List<Button> buttons = buttonService.getAllByIdInAndCompanyIdAndServiceAdminId(buttonIds, company.getId(), serviceAdmin.getId());

        List<ButtonResponse> buttonTabSettings = new ArrayList<>();
        relativeButtonTabSettings.forEach(relativeButton -> {
            Optional<Button> buttonOpt =
                    buttons.stream().filter(button1 -> button1.getId().equals(relativeButton.getButtonId())).findAny();

            buttonOpt.ifPresent(button -> buttonTabSettings.add(new ButtonResponse(button, relativeButton)));
        });

        // null goes in as the second argument, so this response carries only the matched buttons.
        TabSettingResponse tabSettingResponse = new TabSettingResponse(tabSetting, null, buttonTabSettings);

        List<ButtonResponse> buttonResultSettings = new ArrayList<>();
        relativeButtonResultSettings.forEach(relativeButton -> {
            Optional<Button> buttonOpt =
                    buttons.stream().filter(button1 -> button1.getId().equals(relativeButton.getButtonId())).findAny();

            buttonOpt.ifPresent(button -> buttonResultSettings.add(new ButtonResponse(button, relativeButton)));
        });

        ContentSearchResultSettingResponse contentSearchResultSettingResponse =
                new ContentSearchResultSettingResponse(resultSetting, null, buttonResultSettings);

        List<ButtonResponse> buttonSearchResultSettings = new ArrayList<>();
        relativeButtonSearchResultSetting.forEach(relativeButton -> {
            Optional<Button> buttonOpt =
                    buttons.stream().filter(button1 -> button1.getId().equals(relativeButton.getButtonId())).findAny();

            buttonOpt.ifPresent(button -> buttonSearchResultSettings.add(new ButtonResponse(button, relativeButton)));
        });

        List<ContentSearchResult> contentSearchResults = contentSearchResultService.getListBySearchResultIdAndCompanyIdAndServiceAdminId(searchResultSetting.getId(),
                company.getId(), serviceAdmin.getId());

        // A PaymentSetting is read only when subscription status is shown, and then an active one
        // is mandatory.
        PaymentSetting paymentSetting = null;
        if (serviceAdmin.isShowSubscriptionStatus()) {
            paymentSetting = paymentSettingService.getActiveByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());
            ValidatorUtil.notNull(paymentSetting, APIStatus.ERR_PAYMENT_SETTING_NOT_FOUND);
        }

        SearchResultSettingResponse searchResultSettingResponse =
                new SearchResultSettingResponse(searchResultSetting, contentSearchResults, buttonSearchResultSettings);

        // Unlike links and buttons, a missing hashtag setting or an empty SEO list aborts the
        // whole response.
        HashTagSetting hashTagSetting = hashTagSettingService.getOneByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(hashTagSetting, APIStatus.ERR_HASH_TAG_SETTING_NOT_FOUND);

        List<SeoSettings> seoSettingsList = seoSettingsService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNullAndNotEmpty(seoSettingsList, APIStatus.ERR_SEO_SETTING_NOT_FOUND);

        ViewLoginResponse viewLoginResponse =
                new ViewLoginResponse(company, serviceAdmin, customLogin, searchTabResponses, pageTitle.getTitlePage(),
                        layoutSettingResponse, contentDetailParams, searchResultSettingResponse, header, body,
                        input, footerLink, tabSettingResponse, bannerResponse, contentSearchResultSettingResponse, hashTagSetting, seoSettingsList);

        // paths lists the path of every service admin returned for this company, the one being
        // viewed included; the login fields are copied onto the response after construction.
        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
        viewLoginResponse.setPaths(serviceAdminList.stream().map(ServiceAdmin::getPath).collect(Collectors.toList()));
        viewLoginResponse.setGoogleOption(serviceAdmin.getGoogleOption());
        viewLoginResponse.setGoogleId(serviceAdmin.getGoogleId());
        viewLoginResponse.setGakkenServiceCode(serviceAdmin.getGakkenServiceCode());
        viewLoginResponse.setDomainType(serviceAdmin.getDomainType());

        if (paymentSetting != null) {
            viewLoginResponse.setPaymentGateway(paymentSetting.getPaymentGateway());
        }

        return responseUtil.successResponse(viewLoginResponse);
    }

    /**
     * Stores a favicon for a service admin. The id is resolved through checkPermissionCompany,
     * FileUtil checks the extension, AppUtil uploads the file under the configured favicon
     * directory, and the returned file name replaces the favicon field.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/upload-favicon", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> uploadFavicon(HttpServletRequest request
            , @RequestParam("file") MultipartFile file
            , @RequestParam(name = "id", required = false) Long id
            , @AuthSession AuthUser authUser) {
        id = serviceAdminHelper.checkPermissionCompany(id, authUser);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        FileUtil.checkExtensionType(file);
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyFaviconDirectory;
        String fileName = appUtil.uploadFile(pathDirectory, file, request, false);
        serviceAdmin.setFavicon(fileName);
        serviceAdminService.save(serviceAdmin);

        return responseUtil.successResponse(serviceAdmin);
    }

    /**
     * Same flow as the favicon upload but with the logo directory and field; the old name is
     * overwritten and this method deletes no earlier file.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/upload-logo", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> uploadLogo(HttpServletRequest request
            , @RequestParam("file") MultipartFile file
            , @RequestParam(name = "id", required = false) Long id
            , @AuthSession AuthUser authUser) {
        id = serviceAdminHelper.checkPermissionCompany(id, authUser);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(id, authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        FileUtil.checkExtensionType(file);
        String pathDirectory = appConfig.uploadDirectory + appConfig.companyLogoDirectory;
        String fileName = appUtil.uploadFile(pathDirectory, file, request, false);
        serviceAdmin.setLogo(fileName);
        serviceAdminService.save(serviceAdmin);

        return responseUtil.successResponse(serviceAdmin);
    }

    /**
     * Returns the ExportCSVFile record that tracks billing exports for the caller's scope. On
     * first use it creates one in DONE state, which is what lets exportBillingReport find a record
     * afterwards.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(value = "/export-billing-report-status", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getStatusExport(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // Scope rule shared by the billing endpoints. A SERVICE_ADMIN, or any user of a
        // SINGLE_SERVICE company whose session carries a service admin id, sees one service; all
        // others use the company-wide record with a null serviceAdminId. A company admin of a
        // SINGLE_SERVICE company with a service admin id in session therefore counts as a service
        // admin.
        boolean isServiceAdmin = authUser.getSystemRole().equals(Constant.SystemRole.SERVICE_ADMIN) ||
                (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null);

        ExportCSVFile exportCSVFile;
        if (isServiceAdmin) {
            exportCSVFile =
                    exportCSVFileService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(),
                            Constant.ExportType.BILLING_REPORT.getValue());

            if (exportCSVFile == null) {
                exportCSVFile = new ExportCSVFile();
                exportCSVFile.setCompanyId(authUser.getCompanyId());
                exportCSVFile.setServiceAdminId(authUser.getServiceAdminId());
                exportCSVFile.setType(Constant.ExportType.BILLING_REPORT.getValue());
                exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
                exportCSVFileService.save(exportCSVFile);
            }

        } else {
            exportCSVFile =
                    exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(authUser.getCompanyId(), Constant.ExportType.BILLING_REPORT.getValue());

            if (exportCSVFile == null) {
                exportCSVFile = new ExportCSVFile();
                exportCSVFile.setCompanyId(authUser.getCompanyId());
                exportCSVFile.setServiceAdminId(null);
                exportCSVFile.setType(Constant.ExportType.BILLING_REPORT.getValue());
                exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());
                exportCSVFileService.save(exportCSVFile);
            }
        }

        return responseUtil.successResponse(exportCSVFile);
    }

    /**
     * Two-phase CSV export driven by process_status, which must equal the stored status. With DONE
     * it queries transactions: zero or one row is written straight into the response, and more
     * rows mark the record PROCESS and go to AsyncService. With DOWNLOAD it resets the record to
     * DONE, streams the finished file, then deletes the local and S3 copies. Any other matching
     * status just returns the record.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/export-billing-report", method = RequestMethod.GET)
    public ResponseEntity<?> exportBillingReport(
            HttpServletResponse response
            , HttpServletRequest request
            , @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey
            , @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc
            , @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField
            , @RequestParam(name = "start_date", required = false, defaultValue = "") String startDate
            , @RequestParam(name = "end_date", required = false, defaultValue = "") String endDate
            , @RequestParam(name = "type", required = false) TypeTransaction typeTransaction
            , @RequestParam(name = "status", required = false) MpiStatus mpiStatus
            , @RequestParam(name = "service", required = false, defaultValue = "") String serviceName
            , @RequestParam(name = "time_zone", required = false) String timeZone
            , @RequestParam(name = "process_status", required = false, defaultValue = "0") int processStatus
            , @AuthSession AuthUser authUser) {

        // MpiStatus.CHARGING is refused as a filter value.
        if (mpiStatus != null && mpiStatus.equals(MpiStatus.CHARGING)) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
        }

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        boolean isServiceAdmin = authUser.getSystemRole().equals(Constant.SystemRole.SERVICE_ADMIN) ||
                (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null);

        ServiceAdmin serviceAdmin = null;

        ExportCSVFile exportCSVFile;
        if (isServiceAdmin) {
            exportCSVFile =
                    exportCSVFileService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(),
                            Constant.ExportType.BILLING_REPORT.getValue());
        } else {
            exportCSVFile =
                    exportCSVFileService.getByCompanyIdAndTypeAndServiceAdminIdIsNull(authUser.getCompanyId(), Constant.ExportType.BILLING_REPORT.getValue());
        }

        // The record is created by getStatusExport, so clients have to call that endpoint before
        // exporting.
        if (exportCSVFile == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "exportCSVFile is null");
        }

        // This match keeps a second export from starting while one is PROCESS, and a download from
        // being asked for before the stored status allows it; the error text includes the stored
        // status.
        if (exportCSVFile.getProcessStatus() != processStatus) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "processStatus is wrong => " + exportCSVFile.getProcessStatus());
        }

        if (processStatus == Constant.StatusExport.DONE.getValue()) {
            Date fromDate = null;
            Date toDate = null;

            ZoneId zoneId = null;
            // Dates are read in the service admin user's zone for service scope and in the
            // company's zone otherwise, both falling back to "Asia/Tokyo"; an invalid stored zone
            // gives ERR_ZONE_ID.
            if (isServiceAdmin) {
                serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
                ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

                User userServiceAdmin = userService.getUserServiceAdmin(serviceAdmin.getId(), serviceAdmin.getCompanyId());
                ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

                try {
                    zoneId = ZoneId.of(userServiceAdmin.getTimeZone() != null ? userServiceAdmin.getTimeZone() : "Asia/Tokyo");
                    log.info("zone Id: " + zoneId);
                } catch (Exception e) {
                    throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                }

            } else {

                try {
                    zoneId = ZoneId.of(company.getTimeZone() != null ? company.getTimeZone() : "Asia/Tokyo");
                    log.info("zone Id: " + zoneId);
                } catch (Exception e) {
                    throw new ApplicationException(APIStatus.ERR_ZONE_ID);
                }

            }

            // start_date is widened to 00:00:00 and end_date to 23:59:59 in that zone, then
            // converted to UTC; in Asia/Tokyo (UTC+9) a start day begins at 15:00 UTC of the day
            // before. A null from convertToUTC is reported as a date format error.
            if (startDate != null && !startDate.trim().isEmpty()) {
                startDate = startDate.trim() + " 00:00:00";
                fromDate = DateUtil.convertToUTC(zoneId, startDate);

                if (fromDate == null) {
                    throw new ApplicationException(APIStatus.ERR_DATE_FORMAT_BILLING_REPORT);
                }

                log.info("start Date: " + fromDate);
            }

            if (endDate != null && !endDate.trim().isEmpty()) {
                endDate = endDate.trim() + " 23:59:59";
                toDate = DateUtil.convertToUTC(zoneId, endDate);

                if (toDate == null) {
                    throw new ApplicationException(APIStatus.ERR_DATE_FORMAT_BILLING_REPORT);
                }

                log.info("end date: " + toDate);
            }

            // Service scope filters by the caller's service admin and ignores the service name
            // filter. Company scope passes null there and filters by service name. Only GAKKEN_ID
            // and GMO gateway transactions are requested.
            List<TransactionResponse> transactionResponses =
                    transactionService.getAllByCompanyIdOrServiceAdminIdAndSearchKey(authUser.getCompanyId(), (isServiceAdmin ? authUser.getServiceAdminId() : null),
                            searchKey.trim(), (isServiceAdmin ? "" : serviceName.trim()), isAsc, sortField, fromDate, toDate, typeTransaction, mpiStatus,
                            PaymentGateway.GAKKEN_ID, PaymentGateway.GMO);

            // Threshold for the background path: with size 1, zero or one transaction is written
            // inline and two or more go to AsyncService. On that path the record is set to PROCESS
            // before the hand-off, and this method itself makes no save call.
            int size = 1;
            if (transactionResponses.size() > size) {
                exportCSVFile.setProcessStatus(Constant.StatusExport.PROCESS.getValue());
                // getRealPath("/") gives the servlet root directory on disk, which is passed to
                // AsyncService with the other inputs.
                String servletPath = request.getServletContext().getRealPath("/");
                asyncService.exportBillingReport(exportCSVFile, company, serviceAdmin, transactionResponses, authUser, isServiceAdmin,
                        zoneId, servletPath);

            } else {
                // headers are the CSV column titles, and headerMapping the property names read
                // from ExportBillingReportResponse; both arrays must keep the same length and
                // order. The default has 20 columns and ends with gidpk.
                String[] headers = {"date", "user_name", "order", "subscription_plan_name", "subscription_plan_code", "price",
                        "coupon", "discount", "net_price", "tax", "total_price", "status", "type", "service", "error_message",
                        "paypal_order_id", "paypal_capture_id", "paypal_capture_status", "paypal_error_cd", "gidpk"};
                String[] headerMapping =
                        {"date", "userName", "order", "subscriptionPlanName",
                                "subscriptionPlanCode", "price", "coupon", "discount", "netPrice", "tax",
                                "totalPrice", "status", "type", "service", "errorMessage", "paypalOrderId", "paypalCaptureId",
                                "paypalCaptureStatus", "paypalErrorCd", "gidpk"};


                // A service-scope export for a non-GAKKEN_ID service drops gidpk and leaves 19
                // columns; company scope keeps it, since serviceAdmin is null there.
                if (serviceAdmin != null && !serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    headers = new String[]{"date", "user_name", "order", "subscription_plan_name", "subscription_plan_code", "price",
                            "coupon", "discount", "net_price", "tax", "total_price", "status", "type", "service", "error_message",
                            "paypal_order_id", "paypal_capture_id", "paypal_capture_status", "paypal_error_cd"};
                    headerMapping =
                            new String[]{"date", "userName", "order", "subscriptionPlanName",
                                    "subscriptionPlanCode", "price", "coupon", "discount", "netPrice", "tax",
                                    "totalPrice", "status", "type", "service", "errorMessage", "paypalOrderId", "paypalCaptureId",
                                    "paypalCaptureStatus", "paypalErrorCd"};
                }

                // SINGLE_SERVICE companies drop the service column from both arrays by value, so
                // 20 columns become 19, or 18 for a non-GAKKEN_ID service.
                if (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType())) {
                    ArrayList<String> headerList = new ArrayList<>(Arrays.asList(headers));
                    ArrayList<String> headerMappingList = new ArrayList<>(Arrays.asList(headerMapping));

                    headerList.remove("service");
                    headerMappingList.remove("service");

                    headers = headerList.toArray(new String[0]);
                    headerMapping = headerMappingList.toArray(new String[0]);
                }

                // The file name carries the current epoch milliseconds, so each inline export gets
                // a distinct name.
                String csvFileName = "Billing_Report_CSV_File_" + new Date().getTime() + ".csv";


                response.setContentType("text/csv");
                String headerKey = "Content-Disposition";
                String headerValue = String.format("attachment; filename=\"%s\"", csvFileName);

                response.setHeader(headerKey, headerValue);
                response.setHeader("Download-File", "true");

                try {
                    Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
                    // A UTF-8 byte order mark goes before the header row, so readers that look for
                    // it treat the text as UTF-8.
                    writer.write('\ufeff');
                    ICsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                            new CsvPreference.Builder(CsvPreference.STANDARD_PREFERENCE)
                                    .useEncoder(new DefaultCsvEncoder()).build());

                    csvWriter.writeHeader(headers);
                    Map<Long, Map<String, GakkenUserResponse>> gakkenUserResponseMapEachService = new HashMap<>();
                    if (!transactionResponses.isEmpty()) {
                        // Users of GAKKEN_ID services get their names looked up remotely only for
                        // company admins or a GAKKEN_ID service admin; other callers keep the
                        // userName stored on the transaction.
                        if ((isServiceAdmin && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
                                || authUser.getSystemRole().equals(Constant.SystemRole.COMPANY_ADMIN)) {
                            List<Long> serviceAdminIds = transactionResponses.stream().filter(t -> Objects.nonNull(t.getServiceAdminId())
                                            && t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID))
                                    .map(TransactionResponse::getServiceAdminId).distinct().collect(Collectors.toList());
                            List<ServiceAdmin> serviceAdminList = new ArrayList<>();
                            if (!serviceAdminIds.isEmpty()) {
                                serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
                            }

                            // Transactions of GAKKEN_ID services with a non-blank gakkenId are
                            // grouped by service admin, so each service makes one bulk lookup with
                            // its distinct gidpk values.
                            Map<Long, List<TransactionResponse>> transactionMapEachService = transactionResponses.stream()
                                    .filter(t -> t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID)
                                            && StringUtil.isNotNullAndNotEmpty(t.getGakkenId()))
                                    .collect(Collectors.groupingBy(TransactionResponse::getServiceAdminId));
                            for (ServiceAdmin s : serviceAdminList) {
                                // Services without a service code or a privileged access token are
                                // skipped, and their rows keep the stored userName.
                                if (StringUtil.isNotNullAndNotEmpty(s.getGakkenServiceCode())
                                        && StringUtil.isNotNullAndNotEmpty(s.getGakkenPrivilegedAccessToken())) {
                                    List<TransactionResponse> transactionResponseOfService = transactionMapEachService.get(s.getId());
                                    if (transactionResponseOfService != null && !transactionResponseOfService.isEmpty()) {
                                        List<String> gidpkList = transactionResponseOfService.stream()
                                                .map(TransactionResponse::getGakkenId).distinct().collect(Collectors.toList());

                                        log.info("getBulkUser export billing report");

                                        GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, s, company);
                                        if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                                            // Collectors.toMap throws on a repeated gidpk, so the
                                            // bulk response must list each user only once.
                                            Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                                            gakkenUserResponseMapEachService.put(s.getId(), gakkenUserResponseMapByGidpk);
                                        }
                                    }
                                }
                            }
                        }

                        for (TransactionResponse transactionResponse : transactionResponses) {
                            // For a GAKKEN_ID row whose service was looked up, userName is
                            // replaced with the helper's full name. This also happens when no user
                            // matched its gakkenId, in which case the helper receives null. Rows
                            // of services without a lookup keep their stored name.
                            if (transactionResponse.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID)) {
                                Map<String, GakkenUserResponse> gakkenUserResponseMap =
                                        gakkenUserResponseMapEachService.get(transactionResponse.getServiceAdminId());

                                if (gakkenUserResponseMap != null) {
                                    GakkenUserResponse gakkenUserResponse = transactionResponse.getGakkenId() != null ?
                                            gakkenUserResponseMap.get(transactionResponse.getGakkenId()) : null;

                                    String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);

                                    transactionResponse.setUserName(fullName);
                                }
                            }

                            // Each row is built with the same zoneId that converted the date
                            // filters.
                            ExportBillingReportResponse exportBillingReportResponse =
                                    new ExportBillingReportResponse(transactionResponse, zoneId);
                            csvWriter.write(exportBillingReportResponse, headerMapping);
                        }
                    }

                    csvWriter.flush();
                    csvWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
                }
            }
        } else if (processStatus == Constant.StatusExport.DOWNLOAD.getValue()) {
            // The record is reset to DONE and saved before the file checks, so even a failed
            // download leaves the client free to start a new export.
            exportCSVFile.setProcessStatus(Constant.StatusExport.DONE.getValue());

            exportCSVFileService.save(exportCSVFile);

            // A DOWNLOAD request while no file name is stored ends with EXPORT_FILE_FAIL.
            if (exportCSVFile.getFileName() == null) {
                throw new ApplicationException(APIStatus.EXPORT_FILE_FAIL);
            }

            String pathDirectory = appConfig.uploadDirectory + appConfig.companyUploadFileDirectory;

            // The local directory is the servlet root on disk plus the configured upload
            // directory. downloadFile receives the relative directory, this local path and the
            // file name, and a false result ends the request with ERR_FILE_NOT_FOND.
            StringBuilder filePathBuilder =
                    new StringBuilder()
                            .append(request.getServletContext().getRealPath("/"))
                            .append(pathDirectory);

            boolean isDownloaded = appUtil.downloadFile(pathDirectory, filePathBuilder.toString(), exportCSVFile.getFileName(), false);

            if (!isDownloaded) {
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }

            filePathBuilder.append("/").append(exportCSVFile.getFileName());

            File file = new File(filePathBuilder.toString());

            try {
                HttpHeaders respHeaders = new HttpHeaders();
                MediaType mediaType = MediaType.parseMediaType("application/octet-stream");
                respHeaders.setContentType(mediaType);
                respHeaders.setContentLength(file.length());
                respHeaders.setContentDispositionFormData("attachment", exportCSVFile.getFileName());

                // The file goes back as an application/octet-stream attachment carrying its length
                // and stored file name.
                InputStreamResource isr = new InputStreamResource(Files.newInputStream(file.toPath()));
                return new ResponseEntity<>(isr, respHeaders, HttpStatus.OK);
            } catch (IOException e) {
                log.error(e.getMessage());
                throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
            } finally {
                // Cleanup runs whether or not the stream could be opened. The local file goes to
                // AsyncService for deletion, the copy under pathDirectory is deleted through
                // AmazonS3Util, and the stored file name is cleared so the same file cannot be
                // fetched twice.
                asyncService.deleteFile(file);
                amazonS3Util.deleteFile(pathDirectory + "/" + exportCSVFile.getFileName(), false);
                exportCSVFile.setFileName(null);
                exportCSVFileService.save(exportCSVFile);
            }
        }

        // Returns the ExportCSVFile record; its processStatus is what the client's next call must
        // match.
        return responseUtil.successResponse(exportCSVFile);
    }

    /**
     * Paged form of the billing query, with the same scope rule, zone choice and date widening as
     * exportBillingReport. Results come back as a Page, and user names of GAKKEN_ID services are
     * looked up only for rows on the current page, one bulk lookup per service.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/get-billing-report", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getBillingReport(
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
            @RequestParam(name = "start_date", required = false, defaultValue = "") String startDate,
            @RequestParam(name = "end_date", required = false, defaultValue = "") String endDate,
            @RequestParam(name = "type", required = false) TypeTransaction typeTransaction,
            @RequestParam(name = "status", required = false) MpiStatus mpiStatus,
            @RequestParam(name = "service", required = false, defaultValue = "") String serviceName,
            @RequestParam(name = "time_zone", required = false) String timeZone,
            @AuthSession AuthUser authUser) {

        // CHARGING is refused as a filter here too, as in the export.
        if (mpiStatus != null && mpiStatus.equals(MpiStatus.CHARGING)) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
        }

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        boolean isServiceAdmin = authUser.getSystemRole().equals(Constant.SystemRole.SERVICE_ADMIN) ||
                (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null);

        Date fromDate = null;
        Date toDate = null;

        ZoneId zoneId = null;
        ServiceAdmin serviceAdmin = null;
        if (isServiceAdmin) {
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            User userServiceAdmin = userService.getUserServiceAdmin(serviceAdmin.getId(), serviceAdmin.getCompanyId());
            ValidatorUtil.notNull(userServiceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            try {
                zoneId = ZoneId.of(userServiceAdmin.getTimeZone() != null ? userServiceAdmin.getTimeZone() : "Asia/Tokyo");
                log.info("zone Id: " + zoneId);
            } catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }

        } else {

            try {
                zoneId = ZoneId.of(company.getTimeZone() != null ? company.getTimeZone() : "Asia/Tokyo");
                log.info("zone Id: " + zoneId);
            } catch (Exception e) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }

        }
        // An end_date in Asia/Tokyo ends at 14:59:59 UTC of that same day, so transactions up to
        // local midnight are included.
        if (startDate != null && !startDate.trim().isEmpty()) {
            startDate = startDate.trim() + " 00:00:00";
            fromDate = DateUtil.convertToUTC(zoneId, startDate);

            if (fromDate == null) {
                throw new ApplicationException(APIStatus.ERR_DATE_FORMAT_BILLING_REPORT);
            }

            log.info("start Date: " + fromDate);
        }

        if (endDate != null && !endDate.trim().isEmpty()) {
            endDate = endDate.trim() + " 23:59:59";
            toDate = DateUtil.convertToUTC(zoneId, endDate);

            if (toDate == null) {
                throw new ApplicationException(APIStatus.ERR_DATE_FORMAT_BILLING_REPORT);
            }

            log.info("end date: " + toDate);
        }

        // page and size default to 1 and 5 and go straight to the service together with the
        // widened UTC bounds.
        Page<TransactionResponse> transactionPage =
                transactionService.getPagingByCompanyIdAndServiceAdminIdAndStartDateAndEndDateAndGmoAndGakken(authUser.getCompanyId(), (isServiceAdmin ? authUser.getServiceAdminId() : null),
                        searchKey.trim(), (isServiceAdmin ? "" : serviceName.trim()), page, size, isAsc, sortField,
                        fromDate, toDate, typeTransaction, mpiStatus, PaymentGateway.GAKKEN_ID, PaymentGateway.GMO);

        // The name lookup applies only to company admins and GAKKEN_ID service admins; other
        // callers get the stored names.
        if ((isServiceAdmin && serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID))
                || authUser.getSystemRole().equals(Constant.SystemRole.COMPANY_ADMIN)) {
            List<Long> serviceAdminIds = transactionPage.getContent().stream().filter(t -> Objects.nonNull(t.getServiceAdminId())
                            && t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID))
                    .map(TransactionResponse::getServiceAdminId).distinct().collect(Collectors.toList());
            List<ServiceAdmin> serviceAdminList = new ArrayList<>();
            if (!serviceAdminIds.isEmpty()) {
                serviceAdminList = serviceAdminService.getByIdInAndCompanyId(serviceAdminIds, company.getId());
            }

            Map<Long, Map<String, GakkenUserResponse>> gakkenUserResponseMapEachService = new HashMap<>();
            Map<Long, List<TransactionResponse>> transactionMapEachService = transactionPage.getContent().stream()
                    .filter(t -> t.getServiceAdminAccountType().equals(AccountType.GAKKEN_ID)
                            && StringUtil.isNotNullAndNotEmpty(t.getGakkenId()))
                    .collect(Collectors.groupingBy(TransactionResponse::getServiceAdminId));
            for (ServiceAdmin s : serviceAdminList) {
                if (StringUtil.isNotNullAndNotEmpty(s.getGakkenServiceCode())
                        && StringUtil.isNotNullAndNotEmpty(s.getGakkenPrivilegedAccessToken())) {
                    List<TransactionResponse> transactionResponseOfService = transactionMapEachService.get(s.getId());
                    if (transactionResponseOfService != null && !transactionResponseOfService.isEmpty()) {
                        List<String> gidpkList = transactionResponseOfService.stream()
                                .map(TransactionResponse::getGakkenId).distinct().collect(Collectors.toList());

                        log.info("getBulkUser get billing report");

                        GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, s, company);
                        if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                            Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = gakkenBulkUserResponse.getGidList().stream().collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
                            gakkenUserResponseMapEachService.put(s.getId(), gakkenUserResponseMapByGidpk);
                        }
                    }
                }
            }

            // Unlike the CSV export, a row keeps its stored userName when its gakkenId has no
            // match in the bulk response. Rows of services that had no lookup find no map and stay
            // as they are.
            transactionPage.forEach(transactionResponse -> {
                Map<String, GakkenUserResponse> gakkenUserResponseMap =
                        gakkenUserResponseMapEachService.get(transactionResponse.getServiceAdminId());

                if (gakkenUserResponseMap != null) {
                    GakkenUserResponse gakkenUserResponse = transactionResponse.getGakkenId() != null ?
                            gakkenUserResponseMap.get(transactionResponse.getGakkenId()) : null;
                    if (gakkenUserResponse != null) {
                        String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                        transactionResponse.setUserName(fullName);
                    }
                }

            });
        }

        return responseUtil.successResponse(transactionPage);
    }
}
