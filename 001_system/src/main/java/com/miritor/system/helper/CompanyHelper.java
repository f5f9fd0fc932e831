/*
 * Provisions and tears down tenant companies and checks company-level access for callers.
 * createCompany validates the request, saves the Company, then probes the BE API by creating and
 * deleting a throwaway staff, and removes the company again if that fails. Callers then use
 * createContentGroup and createCustomSentEmail to seed defaults; these take the already saved
 * company (and user), and some failure paths delete both. doDeleteAllDataCompany runs on a
 * background executor and removes or deactivates every company-scoped record, including the BE
 * counterparts. The remaining methods resolve and guard company ids against the authenticated
 * user's role.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeNpTag;
import com.miritor.system.bookend.api.model.Staff;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.CompanyRequest;
import com.miritor.system.controller.response.APIStatus;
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
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.entity.Link;
import com.miritor.system.entity.PageTitle;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Tab;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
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
import com.miritor.system.service.coupon_subscription_plan.CouponAndSubscriptionPlanService;
import com.miritor.system.service.custom_login.CustomLoginService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;
import com.miritor.system.service.footer.FooterService;
import com.miritor.system.service.header.HeaderService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.input.InputService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.link.LinkService;
import com.miritor.system.service.manage_coupon.ManageCouponService;
import com.miritor.system.service.page_title.PageTitleService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.search_key_stat.SearchKeyStatService;
import com.miritor.system.service.search_result_setting.SearchResultSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.sort_field.SortFieldService;
import com.miritor.system.service.subscription_discount.SubscriptionDiscountService;
import com.miritor.system.service.subscription_discount_subscription.SubscriptionDiscountSubscriptionService;
import com.miritor.system.service.subscription_plan.SubscriptionPlanService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.tab_setting.TabSettingService;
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
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Spring singleton; it keeps no per-request state, so one instance serves concurrent calls and all
 * state lives in the injected services.
 */
@Component
public class CompanyHelper {

    @Autowired
    CompanyService companyService;

    @Autowired
    PageTitleService pageTitleService;

    @Autowired
    SearchResultSettingService searchResultSettingService;

    @Autowired
    ContentSearchResultService contentSearchResultService;

    @Autowired
    UserService userService;

    @Autowired
    UserGroupService userGroupService;

    @Autowired
    ContentGroupService contentGroupService;

    /**
     * Client for the BE API, which holds the remote staff, content groups, tag data and contents
     * that this helper creates and removes alongside local rows.
     */
    @Autowired
    APIService apiService;

    @Autowired
    UserGroupAndContentGroupHelper userGroupAndContentGroupHelper;

    @Autowired
    RelativeButtonService relativeButtonService;

    @Autowired
    private TabService tabService;

    @Autowired
    private SearchBoxTabService searchBoxTabService;

    @Autowired
    private SearchBoxService searchBoxService;

    @Autowired
    private ContentDetailParamService contentDetailParamService;

    @Autowired
    private ContentService contentService;

    @Autowired
    HeaderService headerService;

    @Autowired
    BodyService bodyService;

    @Autowired
    InputService inputService;

    @Autowired
    ButtonService buttonService;

    @Autowired
    TabSettingService tabSettingService;

    @Autowired
    ContentSearchResultSettingService contentSearchResultSettingService;

    @Autowired
    FooterService footerService;

    @Autowired
    LinkService linkService;

    @Autowired
    private ContentAndContentGroupService contentAndContentGroupService;

    @Autowired
    private ImportCSVFileService importCSVFileService;

    @Autowired
    private UserAndContentGroupService userAndContentGroupService;

    @Autowired
    private UserGroupAndContentGroupService userGroupAndContentGroupService;

    @Autowired
    ButtonHelper buttonHelper;

    @Autowired
    AppConfig appConfig;

    @Autowired
    LayoutSettingService layoutSettingService;

    @Autowired
    BannerService bannerService;

    @Autowired
    ContentMostPopularService contentMostPopularService;

    @Autowired
    SortFieldService sortFieldService;

    @Autowired
    CustomSentEmailService customSentEmailService;

    @Autowired
    WatermarkService watermarkService;

    @Autowired
    private ServiceAdminService serviceAdminService;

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
    private UserAndCouponService userAndCouponService;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    /**
     * Returns the saved Company, or throws ApplicationException with the first status that fails:
     * duplicate domain, bad email, duplicate email, duplicate name, bad owner id, bad time zone,
     * then any BE failure.
     */
    public Company createCompany(CompanyRequest companyRequest) {
        // Every uniqueness lookup uses the trimmed request value, so " a.com " and "a.com"
        // collide.
        Company existedDomain = companyService.findExistedDomainByDomain(companyRequest.getDomain().trim());
        ValidatorUtil.mustNull(existedDomain, APIStatus.ERR_DOMAIN_ALREADY_EXISTED);
        ValidatorUtil.validateEmail(companyRequest.getEmailCompany().trim());
        Company existedEmail = companyService.getByEmail(companyRequest.getEmailCompany().trim());
        ValidatorUtil.mustNull(existedEmail, APIStatus.ERR_EMAIL_ALREADY_EXISTED);
        Company existedName = companyService.findCompanyByName(companyRequest.getNameCompany().trim());
        ValidatorUtil.mustNull(existedName, APIStatus.ERR_NAME_ALREADY_EXISTED);
        // The regex must match the whole untrimmed string, so " 12" is rejected here even though
        // the parse below trims.
        if (!companyRequest.getOwnerId().matches("[0-9]+")) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }
        int ownerId = 0;
        try {
            // Digits alone can still overflow an int, e.g. "99999999999" passes the regex but
            // parseInt throws, which is mapped to ERR_BAD_REQUEST.
            ownerId = Integer.parseInt(companyRequest.getOwnerId().trim());
        } catch (Exception exception) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }
        // Catches all-zero ids such as "0" or "000", which pass the regex and parse to 0.
        if (ownerId < 1) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }

        Company company = new Company();
        // The owner id is stored as the trimmed string, not the parsed int, so "007" is stored as
        // "007".
        company.setOwnerId(companyRequest.getOwnerId().trim());
        company.setName(companyRequest.getNameCompany().trim());
        company.setEmail(companyRequest.getEmailCompany().trim());
        company.setDomain(StringUtil.replace(companyRequest.getDomain().trim()));
        company.setStatus(Constant.Status.ACTIVE.getValue());
        company.setBeLoginName(companyRequest.getBeLoginName().trim());
        company.setBePassword(companyRequest.getBePassword().trim());
        company.setApiKey(companyRequest.getApiKey().trim());
        company.setBeViewerHost(StringUtil.replace(companyRequest.getBeViewerHost().trim()));
        company.setBeWebsiteHost(StringUtil.replace(companyRequest.getBeWebsiteHost().trim()));
        company.setStaffRoleId(companyRequest.getUserGroupRoleId().trim());
        company.setSupportMobileApp(companyRequest.getIsSupportMobileApp());
        company.setCompanyType(companyRequest.getCompanyType());

        // A blank or null zone falls back to the default below; a given zone must be accepted by
        // ZoneId.of, e.g. "Europe/Paris" passes while "Tokyo" throws and becomes ERR_ZONE_ID.
        if (companyRequest.getTimeZone() != null && !companyRequest.getTimeZone().trim().isEmpty()) {
            try {
                ZoneId.of(companyRequest.getTimeZone().trim());
            } catch (Exception exception) {
                throw new ApplicationException(APIStatus.ERR_ZONE_ID);
            }
            // The zone is stored as the trimmed string the caller sent, not a normalized ZoneId
            // form.
            company.setTimeZone(companyRequest.getTimeZone().trim());
        } else {
            company.setTimeZone("Asia/Tokyo");
        }

        // Saved before the BE probe because the generated company id is needed for the staff login
        // prefix below.
        companyService.saveAndUpdate(company);

        try {
            // An empty user group table gives a null max, treated as 0.
            Long maxId = this.userGroupService.findMaxId();
            maxId = (maxId == null) ? (long) 0 : maxId;
            // Example: company id 12 with max user group id 40 gives "com12ug40"; with no user
            // groups it gives "com12ug0".
            String loginIdPrefix = "com" + company.getId() + "ug" + maxId;

            // Creating a staff with the company's API key, role id and website host checks that
            // those BE settings work before the company is kept.
            Staff staff = apiService.createStaff(company.getApiKey(), company.getName(), company.getStaffRoleId(),
                    loginIdPrefix, company.getBeWebsiteHost(), 1);

            // A null staff counts as a BE failure and the new company row is removed.
            if (staff == null) {
                companyService.delete(company);
                throw new ApplicationException(APIStatus.ERR_BOOKEND);
            }

            // The probe staff is only a check, so it is removed straight away and nothing is left
            // behind in the BE.
            apiService.deleteStaff(company.getApiKey(), company.getBeWebsiteHost(), staff.getId());

        } catch (Exception exception) {
            companyService.delete(company);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        return company;
    }

    /**
     * Seeds the company's content groups: one default group backed by a BE content group and tag
     * data, plus five local-only groups typed FAVORITES, RECENTLY_READ, NEW_CONTENT, RECOMMEND and
     * MOST_POPULAR. Returns the BE-backed group, which stays an empty unsaved object when BE
     * credentials or the API key are missing.
     */
    public ContentGroup createContentGroup(CompanyRequest companyRequest, Company company, User user) {
        ContentGroup contentGroup;
        String beContentGroupId = null;
        // The company name doubles as the name of the default group and of its BE content group
        // and tag.
        String name = companyRequest.getNameCompany().trim();

        // create group default in be
        try {
            // Without a BE login name and password no BE group is made, beContentGroupId stays
            // null and the default group is skipped below.
            if (company.getBeLoginName() != null && company.getBePassword() != null) {
                beContentGroupId = apiService.createContentGroup(company.getBeLoginName(), company.getBePassword(), name);
            }
        } catch (Exception ex) {
            // Deletes both the user and the company the caller created first, so this must run
            // only after both exist.
            deleteCompanyAndUser(company, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }

        contentGroup = new ContentGroup();

        try {
            // Both an API key and a BE group id are needed; the tag links the tag data to the new
            // BE group id.
            if (company.getApiKey() != null && beContentGroupId != null) {
                // create tag data in be
                BeNpTag beNpTag = apiService.createTagData(company.getApiKey(), name, beContentGroupId);
                contentGroup.setCompanyId(company.getId());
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
                // Only this branch saves the returned group, with two rows of four items and
                // marked as default with watermarking on.
                contentGroupService.saveAndUpdate(contentGroup);
            }
        } catch (Exception ex) {

            // Rolls back the BE group already created above before removing the company and user,
            // so a tag failure leaves no orphan BE group.
            apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), beContentGroupId, null, true);
            deleteCompanyAndUser(company, user);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        List<ContentGroup> contentGroupList = new ArrayList<>();

        ContentGroup contentGroupFavorites = new ContentGroup();
        contentGroupFavorites.setCompanyId(company.getId());
        contentGroupFavorites.setName("お気に入り");
        contentGroupFavorites.setNumRow(2);
        contentGroupFavorites.setRefCode(CommonUtil.generateCode());
        // Local-only groups take an empty BE group id, which is how doDeleteAllDataCompany can
        // skip them: it only calls the BE for groups typed CONTENT_GROUP.
        contentGroupFavorites.setBeContentGroupId("");
        contentGroupFavorites.setShow(true);
        contentGroupFavorites.setItemSize(4);
        contentGroupFavorites.setType(Constant.TypeContentGroup.FAVORITES.getValue());
        contentGroupFavorites.setDefault(true);
        contentGroupFavorites.setWrapLine(false);
        contentGroupFavorites.setOverLay(false);
        contentGroupList.add(contentGroupFavorites);

        ContentGroup contentGroupRead = new ContentGroup();
        contentGroupRead.setCompanyId(company.getId());
        contentGroupRead.setName("最近閲覧");
        contentGroupRead.setNumRow(2);
        contentGroupRead.setRefCode(CommonUtil.generateCode());
        contentGroupRead.setShow(true);
        contentGroupRead.setBeContentGroupId("");
        contentGroupRead.setItemSize(4);
        contentGroupRead.setType(Constant.TypeContentGroup.RECENTLY_READ.getValue());
        contentGroupRead.setWrapLine(false);
        contentGroupRead.setOverLay(false);
        contentGroupRead.setDefault(true);
        contentGroupList.add(contentGroupRead);

        ContentGroup contentGroupNewContent = new ContentGroup();
        contentGroupNewContent.setCompanyId(company.getId());
        contentGroupNewContent.setName("新規");
        contentGroupNewContent.setNumRow(2);
        contentGroupNewContent.setBeContentGroupId("");
        contentGroupNewContent.setRefCode(CommonUtil.generateCode());
        contentGroupNewContent.setShow(true);
        contentGroupNewContent.setItemSize(4);
        // NEW_CONTENT groups take a period of 30 used to decide which content counts as new.
        contentGroupNewContent.setPeriodForNewContent(30);
        contentGroupNewContent.setType(Constant.TypeContentGroup.NEW_CONTENT.getValue());
        contentGroupNewContent.setDefault(true);
        contentGroupNewContent.setWrapLine(false);
        contentGroupNewContent.setOverLay(false);
        contentGroupList.add(contentGroupNewContent);

        ContentGroup contentGroupRecommend = new ContentGroup();
        contentGroupRecommend.setCompanyId(company.getId());
        contentGroupRecommend.setName("おすすめ");
        contentGroupRecommend.setNumRow(2);
        contentGroupRecommend.setBeContentGroupId("");
        contentGroupRecommend.setRefCode(CommonUtil.generateCode());
        contentGroupRecommend.setShow(true);
        contentGroupRecommend.setItemSize(4);
        contentGroupRecommend.setType(Constant.TypeContentGroup.RECOMMEND.getValue());
        contentGroupRecommend.setDefault(true);
        contentGroupRecommend.setWrapLine(false);
        contentGroupRecommend.setOverLay(false);
        contentGroupList.add(contentGroupRecommend);

        ContentGroup contentGroupMostPopular = new ContentGroup();
        contentGroupMostPopular.setCompanyId(company.getId());
        contentGroupMostPopular.setName("人気");
        contentGroupMostPopular.setNumRow(2);
        contentGroupMostPopular.setBeContentGroupId("");
        contentGroupMostPopular.setShow(true);
        contentGroupMostPopular.setItemSize(4);
        contentGroupMostPopular.setRefCode(CommonUtil.generateCode());
        // MOST_POPULAR groups measure popularity over a period of 30 and show at most 12 contents.
        contentGroupMostPopular.setPeriodToMeasurePopularity(30);
        contentGroupMostPopular.setNumberOfContentsToDisplay(12);
        contentGroupMostPopular.setType(Constant.TypeContentGroup.MOST_POPULAR.getValue());
        contentGroupMostPopular.setDefault(true);
        contentGroupMostPopular.setWrapLine(false);
        contentGroupMostPopular.setOverLay(false);
        contentGroupList.add(contentGroupMostPopular);

        // The five local groups are saved in one batch after the BE-backed group, and their
        // failure does not trigger the company and user cleanup above.
        contentGroupService.saveAll(contentGroupList);
        return contentGroup;
    }

    /**
     * Seeds one FORGOT_PASSWORD email template per company with empty English and Japanese
     * subjects and bodies, for the company to fill in later.
     */
    public void createCustomSentEmail(Company company) {
        CustomSentEmail customSentEmail = new CustomSentEmail();
        customSentEmail.setCompanyId(company.getId());
        customSentEmail.setSubjectEn("");
        customSentEmail.setBodyEn("");
        customSentEmail.setSubjectJa("");
        customSentEmail.setBodyJa("");
        customSentEmail.setType(Constant.SentEmailType.FORGOT_PASSWORD.getValue());

        customSentEmailService.save(customSentEmail);
    }

    /**
     * Rollback helper for createContentGroup; the user is removed before the company that owns it.
     */
    private void deleteCompanyAndUser(Company company, User user) {
        userService.deleteUser(user);
        companyService.delete(company);
    }

    @Async("taskExecutor")
    public void doDeleteAllDataCompany(Company company) {
        // Every company-scoped list is loaded up front, before any delete or status change, so
        // later steps work on these snapshots rather than re-querying.
        List<ContentSearchResultSetting> contentSearchResultSettings = contentSearchResultSettingService.getByCompanyId(company.getId());
        List<PageTitle> pageTitles = pageTitleService.getByCompanyId(company.getId());
        List<LayoutSetting> layoutSettings = layoutSettingService.getAllByCompanyId(company.getId());
        List<RelativeButton> relativeButtonList = relativeButtonService.getAllByCompanyId(company.getId());
        List<Link> links = linkService.getAllByCompanyId(company.getId());
        List<Button> buttons = buttonService.getAllByCompanyId(company.getId());
        List<User> userList = userService.getByCompanyId(company.getId());
        List<UserGroup> userGroups = userGroupService.getByCompanyId(company.getId());
        List<ContentGroup> contentGroupList = contentGroupService.getByCompanyId(company.getId());
        // Only ACTIVE contents are loaded, so contents already inactive get no BE delete and no
        // status update.
        List<Content> contentList = contentService.getAllContent(company.getId(), Constant.Status.ACTIVE.getValue());
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyId(company.getId());
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyId(company.getId());
        List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyId(company.getId());
        List<ImportCSVFile> importCSVFiles = importCSVFileService.getAllByCompanyId(company.getId());
        List<Tab> tabList = tabService.getAllByCompanyId(company.getId());
        List<SearchBox> searchBoxList = searchBoxService.getAllByCompanyId(company.getId());
        List<ContentSearchResult> contentSearchResultList = contentSearchResultService.getAllByCompanyId(company.getId());
        List<ContentDetailParam> contentDetailParams = contentDetailParamService.getAllByCompanyId(company.getId());
        List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getAllByCompanyId(company.getId());
        List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
        // Records are either hard-deleted or soft-deleted by setting INACTIVE and saving,
        // depending on the entity; the company row itself is not changed here.
        if (!contentMostPopulars.isEmpty()) {
            contentMostPopularService.deleteAll(contentMostPopulars);
        }
        if (!userList.isEmpty()) {
            List<Long> userGroupIds = userList.stream().map(User::getUserGroupId).collect(Collectors.toList());
            List<UserGroup> existedUserGroups = userGroupService.getAllByIdInAndCompanyId(userGroupIds, company.getId());
            List<String> beUserIdList = userList.stream().map(User::getBeUserID).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            for (User user : userList) {
                if (user.getRoleLevel() == Constant.SystemRole.END_USER.getLevel()) {
                }
                // Each user row is removed one by one through the user service.
                userService.deleteUser(user);
            }
        }
        if (!userGroups.isEmpty()) {
            userGroups.forEach(userGroup -> {
                // Each user group owns a BE staff identified by staffId; the staff is removed
                // remotely and the group is kept locally as INACTIVE.
                apiService.deleteStaff(company.getApiKey(), company.getBeWebsiteHost(), userGroup.getStaffId());
                userGroup.setStatus(Constant.Status.INACTIVE.getValue());
            });
            userGroupService.saveAll(userGroups);
        }
        if (!contentList.isEmpty()) {
            contentList.forEach(content -> {
                // Only contents marked ENCODED have a BE counterpart, so only those trigger a BE
                // delete; every loaded content is set INACTIVE either way.
                if (content.getEncode() == Constant.EncodeStatus.ENCODED.getValue()) {
                    apiService.deleteBeContent(company.getApiKey(), content.getBeContentsId());
                }
                content.setStatus(Constant.Status.INACTIVE.getValue());
            });
            contentService.saveAll(contentList);
        }
        if (!contentGroupList.isEmpty()) {
            contentGroupList.forEach(contentGroup -> {
                // Only CONTENT_GROUP-typed groups have a BE group; the local-only defaults from
                // createContentGroup are deleted locally without a BE call.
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
        if (!serviceAdminList.isEmpty()) {
            serviceAdminList.forEach(x -> x.setStatus(Constant.Status.INACTIVE.getValue()));
            serviceAdminService.saveAll(serviceAdminList);
        }
        if (!tabList.isEmpty()) {
            // Search box tabs are looked up by the tab ids before the tabs are deactivated, then
            // the links are hard-deleted while the tabs stay as INACTIVE rows.
            List<Long> tabIds = tabList.stream().map(Tab::getId).collect(Collectors.toList());
            List<SearchBoxTab> searchBoxTabs = searchBoxTabService.getAllByTabIdIn(tabIds);
            tabList.forEach(tab -> {
                tab.setStatus(Constant.Status.INACTIVE.getValue());
            });
            tabService.saveAndUpdate(tabList);
            if (!searchBoxTabs.isEmpty()) {
                searchBoxTabService.deleteAll(searchBoxTabs);
            }
        }
        if (!searchBoxList.isEmpty()) {
            searchBoxList.forEach(searchBox -> {
                searchBox.setStatus(Constant.Status.INACTIVE.getValue());
            });
            searchBoxService.saveAll(searchBoxList);
        }
        if (!importCSVFiles.isEmpty()) {
            importCSVFiles.forEach(importCSVFile -> {
                importCSVFile.setStatus(Constant.Status.INACTIVE.getValue());
            });
            importCSVFileService.saveAll(importCSVFiles);
        }
        if (!buttons.isEmpty()) {
            buttons.forEach(button -> {
                button.setStatus(Constant.Status.INACTIVE.getValue());
            });
            buttonService.saveAll(buttons);
        }
        if (!links.isEmpty()) {
            links.forEach(link -> {
                link.setStatus(Constant.Status.INACTIVE.getValue());
            });
            linkService.saveAll(links);
        }
        if (!relativeButtonList.isEmpty()) {
            relativeButtonService.deleteAll(relativeButtonList);
        }
        // Called without an emptiness check, unlike the other list deletes.
        pageTitleService.deleteAll(pageTitles);
        if (!layoutSettings.isEmpty()) {
            layoutSettings.forEach(x -> {
                x.setStatus(Constant.Status.INACTIVE.getValue());
            });
            layoutSettingService.saveAll(layoutSettings);
        }

        if (!contentSearchResultSettings.isEmpty()) {
            contentSearchResultSettings.forEach(x -> {
                x.setStatus(Constant.Status.INACTIVE.getValue());
            });
            contentSearchResultSettingService.saveAll(contentSearchResultSettings);
        }

        // Tables removed by company id alone are cleared in bulk without loading rows;
        // subscription and discount join tables are cleared before the plan and discount tables
        // they name.
        searchResultSettingService.deleteByCompanyId(company.getId());
        tabSettingService.deleteByCompanyId(company.getId());
        footerService.deleteByCompanyId(company.getId());
        inputService.deleteByCompanyId(company.getId());
        bodyService.deleteByCompanyId(company.getId());
        headerService.deleteByCompanyId(company.getId());
        bannerService.deleteByCompanyId(company.getId());
        sortFieldService.deleteByCompanyId(company.getId());
        customSentEmailService.deleteByCompanyId(company.getId());
        watermarkService.deleteByCompanyId(company.getId());
        couponAndSubscriptionPlanService.deleteByCompanyId(company.getId());
        customLoginService.deleteByCompanyId(company.getId());
        discountOrdinalService.deleteByCompanyId(company.getId());
        manageCouponService.deleteByCompanyId(company.getId());
        searchKeyStatService.deleteByCompanyId(company.getId());
        subscriptionDiscountSubscriptionService.deleteByCompanyId(company.getId());
        subscriptionDiscountService.deleteByCompanyId(company.getId());
        subscriptionPlanAndContentGroupService.deleteByCompanyId(company.getId());
        subscriptionPlanService.deleteByCompanyId(company.getId());
        userAndCouponService.deleteByCompanyId(company.getId());
        userAndSubscriptionPlanService.deleteByCompanyId(company.getId());
    }

    /**
     * Resolves the company id a caller may act on. A COMPANY_ADMIN must ask for their own company,
     * e.g. the admin of company 5 asking for 7 gets ERR_FORBIDDEN, and a null id also fails that
     * check. Any other role gets the given id back, e.g. 7, and a null id gives ERR_BAD_PARAMS.
     */
    public long checkPermissionCompany(Long id, AuthUser authUser) {
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole())) {
            if (!authUser.getCompanyId().equals(id)) {
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            id = authUser.getCompanyId();
        } else if (id == null) {
            throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
        }
        return id;
    }

    public Company getCompanyById(Long id) {
        // Only ACTIVE companies are returned; a missing or inactive company both end in
        // ERR_COMPANY_NOT_FOUND.
        Company company = companyService.getCompanyByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        return company;
    }

    /**
     * Blocks COMPANY_ADMIN users when the company is typed MULTIPLE_SERVICE or GAKKEN_SERVICE;
     * other roles, and admins of other company types, pass without effect.
     */
    public void checkAuthUserForRoleService(AuthUser authUser, Company company) {
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole())
                && (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType()) || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }
    }
}
