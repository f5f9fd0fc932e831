package com.miritor.system.controller;
import static com.miritor.system.controller.response.APIStatus.ERR_COMPANY_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_CONTENT_GROUP_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_CONTENT_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_FORBIDDEN;
import static com.miritor.system.controller.response.APIStatus.ERR_INVALID_TOKEN;
import static com.miritor.system.controller.response.APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_USER_GROUP_NOT_FOUND;
import static com.miritor.system.controller.response.APIStatus.ERR_USER_NOT_FOUND;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/v1/content")
public class ContentController extends AbstractBaseController{

    private static final Logger log = LoggerFactory.getLogger(ContentController.class);
    @Autowired
    ContentService contentService;
    @Autowired
    CompanyService companyService;
    @Autowired
    RedisSessionService redisSessionService;
    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;
    @Autowired
    UserGroupService userGroupService;
    @Autowired
    UserService userService;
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
    private ServiceAdminHelper serviceAdminHelper;


    /**
     * Public content detail: resolves the company and service admin from the access token or from
     * domain and path, checks access to the requested content, and builds the response with
     * favourite and subscription state.
     */
    @RequestMapping(value = "/public/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentPublic(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestHeader(value = "cus-referer", required = false, defaultValue = "") String referer,
            @RequestParam(value = "id", required = false, defaultValue = "") String id,
            @RequestParam(value = "detail_id", required = false, defaultValue = "") String detailId,
            @RequestParam(value = "content_group_id", required = false) Long contentGroupId,
            @RequestParam(value = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(value = "path", required = false, defaultValue = "") String path){
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        // A token takes priority over domain and path. The session must be valid, the user active
        // and an end user, and the company and service admin must be the user's own.
        if(!accessToken.trim().isEmpty()){
            RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(redisSession, ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(redisSession.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, ERR_USER_NOT_FOUND);
            // Any role other than end user is refused, even with a valid session.
            if(user.getRoleLevel() != Constant.SystemRole.END_USER.getLevel()){
                throw new ApplicationException(ERR_FORBIDDEN);
            }
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, ERR_SERVICE_ADMIN_NOT_FOUND);
        }else {
            // Without a token the company and service admin come from domain and path, and user
            // stays null. The code below reads this as an anonymous request.
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }
        Content content = null;
        boolean isRegistered = false;
        boolean isSubscriptionPlan = false;
        boolean isFavorite = false;
        // An empty detail_id looks the content up by id, under account-type and group rules. A
        // non-empty one resolves the content through its ContentServiceAdmin record, and the id
        // parameter is not used.
        switch(detailId.trim()){
            case "": {
                switch (serviceAdmin.getAccountType()){
                    // Open accounts check only existence and publish date, with no group
                    // membership, whether or not a token was sent.
                    case OPEN_TYPE:{
                        content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                        contentHelper.checkPublishDate(content, null);
                        break;
                    }
                    default: {
                        switch (accessToken.trim()) {
                            case "": {
                                // The current time is taken in UTC before the content groups
                                // visible at this moment are queried.
                                Date nowDate = DateUtil.convertToUTC(new Date());
                                content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                                ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                                contentHelper.checkPublishDate(content, null);
                                // Anonymous access to a non-open account goes through the
                                // company's default user group. If there is none, the result is
                                // ERR_USER_GROUP_NOT_FOUND.
                                UserGroup userGroupDefault = userGroupService.getFirstByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
                                ValidatorUtil.notNull(userGroupDefault, ERR_USER_GROUP_NOT_FOUND);
                                List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdAndCompanyIdAndServiceAdminId(userGroupDefault.getId(), company.getId(), serviceAdmin.getId(), nowDate);
                                List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                                ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                                // The content exists, but no content group of the default user
                                // group links to it. So the caller gets ERR_FORBIDDEN rather than
                                // ERR_CONTENT_NOT_FOUND.
                                ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                                break;
                            }
                            default: {
                                if (user != null) {
                                    Date nowDate = DateUtil.convertToUTC(new Date());
                                    content = contentService.getContentUserByIdAndCompanyId(id, company.getId(), serviceAdmin.getId());
                                    ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                                    contentHelper.checkPublishDate(content, null);
                                    List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), company.getId(), serviceAdmin.getId(), nowDate);
                                    List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                                    log.info("contentGroupIds " + contentGroupIds);
                                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                                    log.info("contentAndContentGroup "+ contentAndContentGroup);
                                    // Access depends on a link between this content and a group of
                                    // the user's user group or of the user. A missing link means
                                    // ERR_FORBIDDEN.
                                    ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                                    // The favourites group must exist for this service admin.
                                    // isFavorite records whether this user has linked this content
                                    // into it.
                                    ContentGroup contentGroupFa = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
                                    ValidatorUtil.notNull(contentGroupFa, ERR_CONTENT_GROUP_NOT_FOUND);
                                    ContentAndContentGroup contentAndContentGroupFa = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupFa.getId());
                                    isFavorite = (contentAndContentGroupFa != null);
                                    // The subscription flags are worked out only when the service
                                    // admin shows subscription status. Otherwise isRegistered and
                                    // isSubscriptionPlan go out as false.
                                    if (serviceAdmin.isShowSubscriptionStatus()) {
                                        List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                                        List<String> subscriptionPlanIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                                        List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups = null;
                                        // With no plan ids there is no IN query, and
                                        // subscriptionPlanAndContentGroups stays null. The check
                                        // further down depends on that.
                                        if (!subscriptionPlanIds.isEmpty()) {
                                            subscriptionPlanAndContentGroups = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), subscriptionPlanIds, contentGroupIds);
                                            if (!subscriptionPlanAndContentGroups.isEmpty()) {
                                                isRegistered = true;
                                            }
                                        }
                                        // When a content_group_id is given, isRegistered is
                                        // narrowed to that group. It stays true only if one of the
                                        // user's subscription plans covers that exact group.
                                        if (contentGroupId != null) {
                                            ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, content.getCompanyId(), serviceAdmin.getId());
                                            ValidatorUtil.notNull(contentGroup, ERR_CONTENT_GROUP_NOT_FOUND);
                                            // Only ordinary content groups are checked against
                                            // subscription plans. Other group types leave both
                                            // flags as they were set above.
                                            if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                                                List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroupId);
                                                if (!subscriptionPlans.isEmpty()) {
                                                    isSubscriptionPlan = true;
                                                }
                                                // This is null when the user holds no subscription
                                                // plans. In that case isRegistered is already false,
                                                // and only isSubscriptionPlan can change.
                                                if (subscriptionPlanAndContentGroups != null) {
                                                    List<Long> contentGroupIdsCheck = subscriptionPlanAndContentGroups.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                                                    if (!contentGroupIdsCheck.contains(contentGroupId)) {
                                                        isRegistered = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    throw new ApplicationException(ERR_FORBIDDEN);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                // A detail link is refused unless the account is open, login is set to the
                // view-book mode, or the caller has signed in with a token. Any one of the three
                // lets the request through.
                if(!(serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE) || (serviceAdmin.getSettingLogin() == Constant.SettingLogin.VIEW_BOOK.getValue() || user != null))){
                    throw new ApplicationException(ERR_FORBIDDEN);
                }
                ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByDetailIdAndCompanyIdAndServiceAdminId(detailId.trim(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(contentServiceAdmin, ERR_FORBIDDEN);
                // The detail record must exist and have its detail view enabled; both failures
                // report ERR_FORBIDDEN.
                if(!contentServiceAdmin.isEnableDetail()){
                    throw new ApplicationException(ERR_FORBIDDEN);
                }
                content = contentService.getContentUserByIdAndCompanyId(contentServiceAdmin.getContentId(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(content, ERR_CONTENT_NOT_FOUND);
                contentHelper.checkPublishDate(content, null);
                // Signed-in callers must still reach the content through one of their content
                // groups. Anonymous callers who passed the check above need no group link.
                if (user != null) {
                    Date nowDate = DateUtil.convertToUTC(new Date());
                    List<ContentGroup> contentGroups = contentGroupService.getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue(), company.getId(), serviceAdmin.getId(), nowDate);
                    List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());
                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), content.getId(), contentGroupIds);
                    ValidatorUtil.notNull(contentAndContentGroup, ERR_FORBIDDEN);
                }
                // The referer is checked only on the detail_id path, and only after the content
                // has been resolved, because it needs the content id.
                checkRefererUrl(referer, content.getId(), company.getId(), serviceAdmin.getId(), ReferrerPage.CONTENT_DETAIL);
                break;
            }
        }
        // content is replaced by the updated instance, and every step below uses it.
        content = contentHelper.getAndUpdateContent(company, content);
        // The recommend, most-popular and new groups are passed on without a null check. Only the
        // favourites group below is required to exist.
        ContentGroup recommendGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
        ContentGroup mostPopularGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
        ContentGroup newGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
        Integer type = contentAndContentGroupHelper.getTypeContent(content.getId(), recommendGroup, mostPopularGroup, newGroup);
        ContentGroup contentGroupFavourite = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
        ValidatorUtil.notNull(contentGroupFavourite, ERR_CONTENT_GROUP_NOT_FOUND);
        List<ContentResponse> dateFavouriteForContent = contentAndContentGroupService.countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(Arrays.asList(content.getId()), company.getId(), serviceAdmin.getId(), contentGroupFavourite.getId());
        ContentResponse contentResponse = new ContentResponse(content, isFavorite, type, isSubscriptionPlan, isRegistered);
        // The count query gets a single content id, so at most the first row is used. With no
        // rows, the total favourites keeps the value ContentResponse starts with.
        if(dateFavouriteForContent.size() > 0) {
            contentResponse.setTotalNumberFavourite(dateFavouriteForContent.get(0).getTotalNumberFavourite());
        }
        return responseUtil.successResponse(contentResponse);
    }
}
