package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.AddUserWebLibraryContentResponse;
import com.miritor.system.bookend.api.model.DownloadIdResponse;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.DownloadContentSpecificationResponse;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.referrer_link.ReferrerLinkService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {

    private static final Logger log = LoggerFactory.getLogger(ContentController.class);

    @Autowired
    ContentService contentService;
    @Autowired
    CompanyService companyService;
    @Autowired
    APIService apiService;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    UserService userService;
    @Autowired
    private CompanyHelper companyHelper;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private ContentHelper contentHelper;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    @Autowired
    private ReferrerLinkService referrerLinkService;
    @Autowired
    private UserHelper userHelper;

    // End user side
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/get-content-download-spec", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentDownloadSpecification(@RequestHeader(name = "X-Access-Token", required = false, defaultValue = "") String accessToken,
                                                                           @RequestParam(name = "content_id", required = false, defaultValue = "") String contentId,
                                                                           @RequestParam(name = "content_detail_id", required = false, defaultValue = "") String contentDetailId,
                                                                           @RequestParam(name = "content_group_id", required = false) Long contentGroupId,
                                                                           @AuthSession AuthUser authUser) {
        // Only mobile-app sessions may fetch a download spec. A null flag counts as false, so any
        // other caller gets ERR_FORBIDDEN.
        if (authUser.getIsMobileApp() != null && authUser.getIsMobileApp()) {
            // Check company
            Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            // Check Service Admin
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

            // The company and the service admin must both enable mobile. If either is off, the
            // request is logged and rejected as forbidden, after their existence was already
            // checked.
            if (company.isSupportMobileApp() && serviceAdmin.isEnableWebMobile()) {
                // Check User
                User user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

                // Check content
                Content content = contentHelper.getContentFromIdOrDetailId(contentId, contentDetailId, company.getId(), serviceAdmin.getId());
                // The content is resolved from whichever of content_id or content_detail_id is
                // given, scoped to this company and service admin. The publish-date check runs
                // before any group or subscription rule.
                contentHelper.checkPublishDate(content, authUser);

                ContentGroup contentGroup = null;
                // content_group_id is optional. Without it, access rests only on the user's
                // visible groups below.
                if (contentGroupId != null) {
                    // Check content group
                    contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                    ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

                    // Only groups of type CONTENT_GROUP must actually contain the content. Other
                    // group types are accepted without a membership link.
                    if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                        ContentAndContentGroup contentAndContentGroup
                                = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), content.getId(), contentGroup.getId());
                        ValidatorUtil.notNull(contentAndContentGroup, APIStatus.ERR_CONTENT_NOT_FOUND);
                    }
                }

                // This account-type check comes after the lookups, so a missing company, user,
                // content or group is reported before the forbidden error.
                if (!serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN,
                            "Only support for gakken service admin");
                }

                // check user have this content group or not?
                // get all content group can view by user
                List<Long> userContentGroupIdList =
                        userHelper.getAllContentGroupsBelongToUser(user.getId(), user.getUserGroupId(), company.getId(), serviceAdmin.getId());

                // A CONTENT_GROUP passed explicitly must be one the user can see, even if the
                // content is also reachable through another group.
                if (contentGroup != null
                        && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()
                        && !userContentGroupIdList.contains(contentGroupId)) {
                    throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                }

                List<ContentAndContentGroup> contentAndContentGroupList = null;
                // With no visible groups, the query is skipped and the list stays null. That leads
                // to CANNOT_DOWNLOAD_CONTENT below.
                if (!userContentGroupIdList.isEmpty()) {
                    contentAndContentGroupList
                            = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(), serviceAdmin.getId(), userContentGroupIdList);
                }

                // A null set means the user can see no content at all. An empty set has the same
                // effect.
                Set<String> userContentIdList = null;
                if (contentAndContentGroupList != null) {
                    userContentIdList = contentAndContentGroupList.stream()
                            .map(ContentAndContentGroup::getContentId)
                            .collect(Collectors.toSet());
                }
                // Check if content is belong to user
                if (userContentIdList != null && userContentIdList.contains(content.getId())) {
                    // Subscription rules apply only when the service admin shows subscription
                    // status. Otherwise, being in a visible group is enough.
                    if (serviceAdmin.isShowSubscriptionStatus()) {
                        List<SubscriptionPlanAndContentGroup> spcgList = null;
                        // With an explicit CONTENT_GROUP, only plans tied to that group matter.
                        // Otherwise, plans tied to any visible group that holds the content
                        // through a shared (user-less) link are used.
                        if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                            spcgList =
                                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());

                        } else {
                            List<ContentAndContentGroup> ccgList =
                                    contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId(), userContentGroupIdList);
                            // If no shared link exists, spcgList stays null and the content is
                            // treated as not sold by any plan.
                            if (!ccgList.isEmpty()) {
                                List<Long> contentGroupIdList = ccgList.stream()
                                        .map(ContentAndContentGroup::getContentGroupId)
                                        .distinct()
                                        .collect(Collectors.toList());

                                spcgList =
                                        subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentGroupIdList);
                            }
                        }

                        // When no plan covers the content's groups, the content is free and the
                        // purchase check is skipped.
                        if (spcgList != null && !spcgList.isEmpty()) {
                            boolean isBuySubscriptionContainContent = false;
                            // Past this point the user must hold a plan whose groups include the
                            // content. Every empty result leaves the flag false and ends in
                            // CANNOT_DOWNLOAD_CONTENT.
                            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                            // Case user has at least one subscription plan
                            if (!userAndSubscriptionPlanList.isEmpty()) {
                                List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct()
                                        .collect(Collectors.toList());

                                // Find all content group was bought
                                List<SubscriptionContentGroup> subscriptionPlanAndContentGroupList =
                                        subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                                if (!subscriptionPlanAndContentGroupList.isEmpty()) {
                                    List<Long> contentGroupIdsHasBought = subscriptionPlanAndContentGroupList
                                            .stream()
                                            .map(SubscriptionContentGroup::getContentGroupId).distinct()
                                            .collect(Collectors.toList());

                                    // An explicit CONTENT_GROUP must itself be among the bought
                                    // groups, not just reachable through another plan.
                                    if (contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue() && !contentGroupIdsHasBought.contains(contentGroupId)) {
                                        throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                                    }

                                    // The content must sit in at least one bought group. For
                                    // example, if the user's plans cover groups 10 and 20 but the
                                    // content is linked only to group 30, the download is refused.
                                    List<ContentAndContentGroup> sbContentAndContentGroupList
                                            = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(),
                                            serviceAdmin.getId(), contentGroupIdsHasBought);
                                    Set<String> contentIdList = sbContentAndContentGroupList
                                            .stream()
                                            .map(ContentAndContentGroup::getContentId)
                                            .collect(Collectors.toSet());

                                    if (!contentIdList.contains(content.getId())) {
                                        throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                                    }
                                    // This is the only place the flag becomes true.
                                    isBuySubscriptionContainContent = true;
                                }
                            }
                            // User has no subscription containing the content
                            if (!isBuySubscriptionContainContent) {
                                throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                            }
                        }
                    }

                    // Reuse the latest download id, or add the user to the content's web library
                    String downloadId = null;
                    // The access token header defaults to "", and it is trimmed before both
                    // backend calls. Both calls use the company's stored backend login, not the
                    // user's.
                    List<DownloadIdResponse> downloadIdResponseList = apiService.getDownloadID(company.getBeLoginName(), company.getBePassword(), accessToken.trim(), content.getContentIdApp());
                    // When the user has no download id yet for this content, adding them to the
                    // web library yields a fresh one.
                    if (downloadIdResponseList.isEmpty()) {
                        AddUserWebLibraryContentResponse addUserWebLibraryContentResponse =
                                apiService.addUserToContentWebLibrary(company.getBeLoginName(), company.getBePassword(), accessToken.trim(), content.getContentIdApp());
                        downloadId = addUserWebLibraryContentResponse.getDownloadId();
                    } else {
                        // The newest download wins. For entries dated day 3 and day 5, the id from
                        // day 5 is returned. A null download date makes the comparator throw
                        // NullPointerException.
                        downloadIdResponseList = downloadIdResponseList.stream()
                                .sorted(Comparator.comparing(DownloadIdResponse::getDownloadDate).reversed())
                                .collect(Collectors.toList());
                        downloadId = downloadIdResponseList.get(0).getDownloadId();
                    }

                    // Return download id, user's login ids, and service admin's auth key and custom name
                    DownloadContentSpecificationResponse downloadContentSpecificationResponse
                            = new DownloadContentSpecificationResponse(downloadId, user.getBeUserID(), user.getLoginUserId(), serviceAdmin.getAuthKey(),
                            serviceAdmin.getCustomName() == null ? "" : serviceAdmin.getCustomName().trim());
                    return responseUtil.successResponse(downloadContentSpecificationResponse);
                } else {
                    // The content is not in any group visible to the user.
                    throw new ApplicationException(APIStatus.CANNOT_DOWNLOAD_CONTENT);
                }
            } else {
                log.info("Can't donwload, please switch on service of mobile on company and service admin");
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
        } else {
            throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
        }
    }

    /**
     * Only company admins and service admins may read content detail.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContent(@PathVariable(name = "id") String id,
                                                      @AuthSession AuthUser authUser) {
        // check company
        Company company = companyHelper.getCompanyById(authUser.getCompanyId());

        // Any role other than the two handled leaves content null, and the request fails as
        // ERR_CONTENT_NOT_FOUND.
        Content content = null;
        // Check content by role
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN: {
                content = contentService.getByIdAndCompanyId(id, company.getId());
                break;
            }
            case SERVICE_ADMIN: {
                // A service admin sees only content linked to their own service admin id.
                content = contentServiceAdminService.getContentByContentIdAndCompanyIdAndServiceAdminId(id, company.getId(), authUser.getServiceAdminId());
                break;
            }
            default:
                break;
        }
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

        // Get content
        contentHelper.checkPublishDate(content, authUser);

        // The returned content replaces the one loaded above, and everything below uses it.
        content = contentHelper.getAndUpdateContent(company, content);

        ContentResponse contentResponse = new ContentResponse(content);

        // Company admins of multi-service companies, and of the company type checked after it, get
        // the list of service admins that hold the content. They get no groups, links or view URL.
        if (Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) &&
                (CompanyType.MULTIPLE_SERVICE.equals(company.getCompanyType())
                        || CompanyType.GAKKEN_SERVICE.equals(company.getCompanyType()))) {
            // Check service admin return
            List<ServiceAdmin> serviceAdminList = contentServiceAdminService.getServiceAdminsByContentIdAndCompanyId(company.getId(), content.getId());
            contentResponse.setServiceAdmins(serviceAdminList);
        } else if (Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole())
                || (CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) && authUser.getServiceAdminId() != null)) {
            ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), authUser.getServiceAdminId());
            // A missing content/service-admin link is reported as forbidden, not as not found.
            ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);

            // Only shared links (no user id) count. Per-user assignments do not show up as the
            // content's groups.
            List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), authUser.getServiceAdminId(), content.getId());
            List<Long> contentGroupIds = contentAndContentGroups
                    .stream()
                    .map(ContentAndContentGroup::getContentGroupId)
                    .collect(Collectors.toList());

            List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), authUser.getServiceAdminId(), contentGroupIds);
            // MOST_POPULAR groups are never shown here. removeIf needs the service to return a
            // modifiable list.
            contentGroups.removeIf(contentGroup -> (Constant.TypeContentGroup.MOST_POPULAR.getValue() == contentGroup.getType()));
            contentResponse.setContentGroups(contentGroups);

            List<ReferrerLink> referrerLinks = referrerLinkService.getAllByContentIdAndCompanyIdAndServiceAdminId(content.getId(), company.getId(), authUser.getServiceAdminId());
            contentResponse.setReferrerLinks(referrerLinks);

            // The view URL is derived from this service admin's link to the content.
            contentResponse.setViewUrl(contentServiceAdmin);
        }

        return responseUtil.successResponse(contentResponse);
    }

}
