package com.miritor.system.controller;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeOneTimeToken;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.ReferrerPage;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.TokenResponse;
import com.miritor.system.controller.model.reponse.WatermarkResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.entity.Watermark;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import com.miritor.system.service.watermark.WatermarkService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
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
public class ContentController extends AbstractBaseController {
    @Autowired
    ContentService contentService;
    @Autowired
    CompanyService companyService;
    @Autowired
    APIService apiService;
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
    UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    UserAndContentGroupService userAndContentGroupService;
    @Autowired
    private ContentMostPopularService contentMostPopularService;
    @Autowired
    private WatermarkService watermarkService;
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
     * Issues a one-time viewer token for one content. Without token_id, access goes through
     * content groups; with it, through a share link. Each successful call adds one view to the
     * content's daily count.
     */
    @RequestMapping(value = "/public/viewer-token", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> viewerTokenAll(
            @RequestHeader(value = "X-Access-Token", required = false, defaultValue = "") String accessToken,
            @RequestHeader(value = "cus-referer", required = false, defaultValue = "") String referer,
            @RequestParam(value = "content_id", required = false, defaultValue = "") String contentId,
            @RequestParam(value = "content_group_id", required = false) Long contentGroupId,
            @RequestParam(value = "token_id", required = false, defaultValue = "") String tokenId,
            @RequestParam(value = "domain", required = false, defaultValue = "") String domain,
            @RequestParam(value = "path", required = false, defaultValue = "") String path) {
        Company company  = null;
        ServiceAdmin serviceAdmin = null;
        User user = null;
        // A blank or whitespace token means an anonymous caller. The user stays null, and only
        // domain and path decide the company and service admin.
        if(!accessToken.trim().isEmpty()){
            RedisSession session = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // Only end users may fetch viewer tokens. Any other role level is refused even with a
            // valid session.
            if(user.getRoleLevel()!= Constant.SystemRole.END_USER.getLevel()){
                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            }
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            // The service admin must belong to the user's active company. Domain and path are not
            // consulted once a token is present.
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        }else{
            // Anonymous callers are scoped only by the domain and path they send.
            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }

        Content content = null;
        WatermarkResponse watermarkResponse = null;
        // Dispatch uses the trimmed token id, but the share-link lookup below receives it as sent.
        switch (tokenId.trim()) {
            case "":
                switch (serviceAdmin.getAccountType()) {
                    // Open accounts skip the group, subscription and watermark checks and record
                    // nothing as recently read. The content only has to exist and be within its
                    // publish dates.
                    case OPEN_TYPE:
                        content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                        contentHelper.checkPublishDate(content, null);
                        break;
                    default:
                        // Every account type other than open needs a logged-in end user.
                        switch (accessToken.trim()) {
                            case "":
                                throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                            default:
                                if (user == null) {
                                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                                }
                                ContentGroup contentGroup = null;
                                // A content_group_id of 0 is treated the same as an absent one.
                                // The group is looked up under the user's company and service
                                // admin.
                                if(contentGroupId != null && contentGroupId != 0){
                                    contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                                    ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                }
                                // The recently-read group must exist, because a successful view is
                                // recorded into it at the end.
                                ContentGroup contentGroupRe = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
                                ValidatorUtil.notNull(contentGroupRe, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
                                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                                contentHelper.checkPublishDate(content, null);
                                watermarkResponse = null;

                                /*check content not in a content group or can't view it*/
                                List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId());
                                List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                                // Content placed in no group can never be viewed through this
                                // path, whatever grants the user has.
                                if(contentGroupIds.isEmpty()){
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                Date nowDate = new Date();
                                List<Long> cGroupIds = new ArrayList<>();

                                UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
                                List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
                                if(!userAndContentGroups.isEmpty()){
                                    // Direct grants whose contract window excludes now are
                                    // dropped. A grant with either bound null is kept as
                                    // open-ended, and both bounds are inclusive. For example,
                                    // start 1 Apr and end 30 Apr with now on 1 May is removed, and
                                    // now equal to the end is kept.
                                    userAndContentGroups.removeIf(ucg -> (ucg.getContractStart() != null && ucg.getContractEnd() != null && (ucg.getContractStart().getTime() > nowDate.getTime() || ucg.getContractEnd().getTime() < nowDate.getTime())));
                                    cGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                                }
                                List<UserGroupAndContentGroup> userGroupAndContentGroups = new ArrayList<>();
                                // Group grants count only when the user group's login type is
                                // NONE, or when both contract bounds are set and cover now. A
                                // group of another login type with a null bound contributes
                                // nothing.
                                if(Constant.UserLoginType.NONE.getLevel() == userGroup.getLoginType() || (userGroup.getContractEnd()!= null && userGroup.getContractStart()!= null && userGroup.getContractStart().getTime() <= nowDate.getTime() && userGroup.getContractEnd().getTime() >= nowDate.getTime() )){
                                    userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroup.getId());
                                    if(!userGroupAndContentGroups.isEmpty()) {
                                        userGroupAndContentGroups.removeIf(ugcg -> (ugcg.getContractStart() != null && ugcg.getContractEnd() != null && (ugcg.getContractStart().getTime() > nowDate.getTime() || ugcg.getContractEnd().getTime() < nowDate.getTime())));
                                        cGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                                    }
                                }

                                // Grants from the user and from the user group are merged without
                                // repeats.
                                cGroupIds = cGroupIds.stream().distinct().collect(Collectors.toList());

                                /*check user have permission view content in content group*/
                                List<ContentGroup> _contentGroups = contentGroupService.getListByIdInAndCompanyIdAndServiceAdminId(cGroupIds, company.getId(), serviceAdmin.getId());
                                if(_contentGroups.isEmpty()){
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // An explicitly requested group of type CONTENT_GROUP must be one
                                // the user currently holds. Groups of other types pass this check.
                                // The match relies on ContentGroup equality through List.contains.
                                if(contentGroup != null){
                                    if(Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType() && !_contentGroups.contains(contentGroup)){
                                        throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                                    }
                                }

                                // Access needs an overlap between the user's live groups and the
                                // groups the content is placed in. For example, content in {3, 7}
                                // and a user holding {7, 9} is allowed, while a user holding only
                                // {9} is refused.
                                boolean isHaveContent = _contentGroups.stream().map(ContentGroup::getId).anyMatch(contentGroupIds::contains);
                                if (!isHaveContent) {
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // The subscription gate runs only when the service admin shows
                                // subscription status. With an explicit group of type
                                // CONTENT_GROUP, only plans linked to that group apply, and a
                                // group with no linked plans passes. Every other case goes to
                                // checkSubscriptionPlan.
                                if(serviceAdmin.isShowSubscriptionStatus()) {
                                    if(contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()){
                                        List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), serviceAdmin.getId(), contentGroup.getId());
                                        if(!subscriptionPlans.isEmpty()) {
                                            List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                                            Date expiredDate = DateUtil.convertToUTC(new Date());
                                            // The plan lookup gets the current time converted to
                                            // UTC as its expiry bound. No matching plan for this
                                            // user means the content cannot be viewed.
                                            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), serviceAdmin.getId(),
                                                    user.getId(), subscriptionPlanIds, expiredDate);
                                            if (userAndSubscriptionPlans.isEmpty()) {
                                                throw new ApplicationException(APIStatus.CANNOT_VIEW_CONTENT);
                                            }
                                        }
                                    }else {
                                        contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_VIEW_CONTENT);
                                    }
                                }

                                // The request is refused when both the direct and the group grants
                                // are absent or were all filtered out by contract dates.
                                if (userGroupAndContentGroups.isEmpty() && userAndContentGroups.isEmpty()) {
                                    throw new ApplicationException(APIStatus.ERR_PERMISSION);
                                }

                                // The existing recently-read record is looked up first so the
                                // helper can tell whether to create it or reuse it.
                                ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupRe.getId());
                                boolean isEnableWatermark = false;
                                // Only PDF content is watermarked. For any PDF, the tenant's
                                // watermark settings must exist even when disabled, or the request
                                // fails.
                                if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())) {
                                    Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                                    ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);
                                    // A watermark is built only when it is switched on in the
                                    // tenant settings, on the content, and on at least one group
                                    // the content is placed in. That group need not be one the
                                    // viewer holds, because contentGroupIds lists the content's
                                    // groups, not the user's.
                                    if(watermark.isEnableWatermark() && content.isEnableWatermark()) {
                                        List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(contentGroupIds, company.getId(), serviceAdmin.getId(), true);
                                        if (!contentGroups.isEmpty()) {
                                            String emailUser = null;
                                            // The identity printed in the watermark depends on the
                                            // account type. ALL prefers the email and falls back
                                            // to the username. Account types not listed are
                                            // rejected on this path.
                                            switch (serviceAdmin.getAccountType()){
                                                case EMAIL:
                                                    emailUser = user.getEmail();
                                                    break;
                                                case USERNAME:
                                                case GAKKEN_ID:
                                                    emailUser = user.getUsername();
                                                    break;
                                                case ALL:
                                                    if(user.getEmail()!= null){
                                                        emailUser = user.getEmail();
                                                    }else {
                                                        emailUser = user.getUsername();
                                                    }
                                                    break;
                                                default:
                                                    throw new ApplicationException(APIStatus.ERR_WATERMARK_NOT_FOUND);
                                            }

                                            String watermarkContent = emailUser;
                                            // A custom template is used only when the watermark is
                                            // not set to the default and its content is non-blank.
                                            // Otherwise the text is just the identity string.
                                            // Anything between angle brackets is stripped, and
                                            // literal backslash-n pairs are removed before
                                            // placeholders are filled. For example,
                                            // "<b>${user_name}</b>\n${user_param1}" with full name
                                            // "Sample User" and a blank param1 becomes "Sample
                                            // User".
                                            if (watermark.getDefaultWatermark() != Constant.DefaultWatermark.DEFAULT.getValue() && watermark.getWatermarkContent() != null && !watermark.getWatermarkContent().trim().isEmpty()) {
                                                watermarkContent = watermark.getWatermarkContent().replaceAll("\\<.*?\\>", "").replaceAll("\\\\n", "");
                                                // String.replace throws on a null replacement, so
                                                // full name, identity, user id and group name must
                                                // be non-null whenever a custom template is used.
                                                // Blank or null params are replaced with empty text
                                                // instead.
                                                watermarkContent = watermarkContent.replace("${user_name}", user.getFullName());
                                                watermarkContent = watermarkContent.replace("${user_email}", emailUser);
                                                watermarkContent = watermarkContent.replace("${user_id}", user.getBeUserID());
                                                if (user.getParam01() != null && !user.getParam01().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param1}", user.getParam01());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param1}", "");
                                                }
                                                if (user.getParam02() != null && !user.getParam02().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param2}", user.getParam02());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param2}", "");
                                                }
                                                if (user.getParam03() != null && !user.getParam03().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param3}", user.getParam03());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param3}", "");
                                                }
                                                if (user.getParam04() != null && !user.getParam04().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param4}", user.getParam04());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param4}", "");
                                                }
                                                if (user.getParam05() != null && !user.getParam05().trim().isEmpty()) {
                                                    watermarkContent = watermarkContent.replace("${user_param5}", user.getParam05());
                                                } else {
                                                    watermarkContent = watermarkContent.replace("${user_param5}", "");
                                                }
                                                watermarkContent = watermarkContent.replace("${user_group_name}", userGroup.getName());
                                            }
                                            watermarkResponse = new WatermarkResponse(watermark, watermarkContent);
                                            isEnableWatermark = true;
                                        }
                                    }
                                }

                                // The recently-read record is written only after every permission
                                // check has passed. The helper gets the existing record, or null
                                // when there is none.
                                contentAndContentGroupHelper.createContentAndContentGroup(company.getId(), serviceAdmin.getId(), content.getId(), user.getId(), contentGroupRe.getId(), contentAndContentGroup);
                                // The returned content's flag shows whether a watermark was built
                                // for this viewer, in place of the value loaded with the entity.
                                content.setEnableWatermark(isEnableWatermark);
                        }
                }
                break;
            default:
                // Share links work anonymously only for open accounts. Every other account type
                // needs a logged-in user.
                if(!serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE) && user == null){
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                // The link must belong to this company and service admin and be enabled. A missing
                // link is reported as forbidden rather than not found.
                ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByTokenIdAndCompanyIdAndServiceAdminId(tokenId, company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_FORBIDDEN);
                if(!contentServiceAdmin.isEnableUrl()){
                    throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
                }
                // The content comes from the share link, so the content_id parameter is not used
                // on this path.
                content = contentService.getContentUserByIdAndCompanyId(contentServiceAdmin.getContentId(), company.getId(), serviceAdmin.getId());
                ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
                contentHelper.checkPublishDate(content, null);
                // Anonymous share-link viewers skip the group, subscription and watermark checks
                // and get no recently-read record. Logged-in viewers go through the same checks as
                // the group path.
                if(user != null) {
                    ContentGroup contentGroup = null;
                    if(contentGroupId != null && contentGroupId != 0){
                        contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId, user.getCompanyId(), user.getServiceAdminId());
                        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    }
                    ContentGroup contentGroupRe = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
                    ValidatorUtil.notNull(contentGroupRe, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    watermarkResponse = null;

                    /*check content not in a content group or can't view it*/
                    List<ContentAndContentGroup> contentAndContentGroups =  contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId());
                    List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                    if(contentGroupIds.isEmpty()){
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    Date nowDate = new Date();
                    List<Long> cGroupIds = new ArrayList<>();

                    UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
                    List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
                    if(!userAndContentGroups.isEmpty()){
                        userAndContentGroups.removeIf(ucg -> (ucg.getContractStart() != null && ucg.getContractEnd() != null && (ucg.getContractStart().getTime() > nowDate.getTime() || ucg.getContractEnd().getTime() < nowDate.getTime())));
                        cGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
                    }
                    List<UserGroupAndContentGroup> userGroupAndContentGroups = new ArrayList<>();
                    if(Constant.UserLoginType.NONE.getLevel() == userGroup.getLoginType() || (userGroup.getContractEnd()!= null && userGroup.getContractStart()!= null && userGroup.getContractStart().getTime() <= nowDate.getTime() && userGroup.getContractEnd().getTime() >= nowDate.getTime() )){
                        userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroup.getId());
                        if(!userGroupAndContentGroups.isEmpty()) {
                            userGroupAndContentGroups.removeIf(ugcg -> (ugcg.getContractStart() != null && ugcg.getContractEnd() != null && (ugcg.getContractStart().getTime() > nowDate.getTime() || ugcg.getContractEnd().getTime() < nowDate.getTime())));
                            cGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                        }
                    }

                    cGroupIds = cGroupIds.stream().distinct().collect(Collectors.toList());

                    /*check user have permission view content in content group*/
                    List<ContentGroup> _contentGroups = contentGroupService.getListByIdInAndCompanyIdAndServiceAdminId(cGroupIds, company.getId(), serviceAdmin.getId());
                    if(_contentGroups.isEmpty()){
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    if(contentGroup != null){
                        if(Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType() && !_contentGroups.contains(contentGroup)){
                            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                        }
                    }

                    boolean isHaveContent = _contentGroups.stream().map(ContentGroup::getId).anyMatch(contentGroupIds::contains);
                    if(!isHaveContent) {
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    if(serviceAdmin.isShowSubscriptionStatus()) {
                        if(contentGroup != null && contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()){
                            List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(content.getCompanyId(), serviceAdmin.getId(), contentGroup.getId());
                            if(!subscriptionPlans.isEmpty()) {
                                List<String> subscriptionPlanIds = subscriptionPlans.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId).collect(Collectors.toList());
                                Date expiredDate = DateUtil.convertToUTC(new Date());
                                List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(content.getCompanyId(), serviceAdmin.getId(), user.getId(), subscriptionPlanIds, expiredDate);
                                if (userAndSubscriptionPlans.isEmpty()) {
                                    throw new ApplicationException(APIStatus.CANNOT_VIEW_CONTENT);
                                }
                            }
                        }else {
                            contentHelper.checkSubscriptionPlan(content, user, APIStatus.CANNOT_VIEW_CONTENT);
                        }
                    }

                    if (userGroupAndContentGroups.isEmpty() && userAndContentGroups.isEmpty()) {
                        throw new ApplicationException(APIStatus.ERR_PERMISSION);
                    }

                    ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(company.getId(), serviceAdmin.getId(), user.getId(), content.getId(), contentGroupRe.getId());
                    boolean isEnableWatermark = false;
                    if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())) {
                        Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);
                        if(watermark.isEnableWatermark() && content.isEnableWatermark()) {
                            List<ContentGroup> contentGroups = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(contentGroupIds, company.getId(), serviceAdmin.getId(), true);
                            if (!contentGroups.isEmpty()) {
                                String emailUser = null;
                                // On this path, account types not listed leave the identity null
                                // instead of rejecting. The default watermark text is then null.
                                switch (serviceAdmin.getAccountType()){
                                    case EMAIL:
                                        emailUser = user.getEmail();
                                        break;
                                    case USERNAME:
                                        emailUser = user.getUsername();
                                        break;
                                    case ALL:
                                        if(user.getEmail()!= null){
                                            emailUser = user.getEmail();
                                        }else {
                                            emailUser = user.getUsername();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                String watermarkContent = emailUser;
                                if (watermark.getDefaultWatermark() != Constant.DefaultWatermark.DEFAULT.getValue() && watermark.getWatermarkContent() != null && !watermark.getWatermarkContent().trim().isEmpty()) {
                                    watermarkContent = watermark.getWatermarkContent().replaceAll("\\<.*?\\>", "").replaceAll("\\\\n", "");
                                    watermarkContent = watermarkContent.replace("${user_name}", user.getFullName());
                                    watermarkContent = watermarkContent.replace("${user_email}", emailUser);
                                    watermarkContent = watermarkContent.replace("${user_id}", user.getBeUserID());
                                    if (user.getParam01() != null && !user.getParam01().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param1}", user.getParam01());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param1}", "");
                                    }
                                    if (user.getParam02() != null && !user.getParam02().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param2}", user.getParam02());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param2}", "");
                                    }
                                    if (user.getParam03() != null && !user.getParam03().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param3}", user.getParam03());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param3}", "");
                                    }
                                    if (user.getParam04() != null && !user.getParam04().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param4}", user.getParam04());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param4}", "");
                                    }
                                    if (user.getParam05() != null && !user.getParam05().trim().isEmpty()) {
                                        watermarkContent = watermarkContent.replace("${user_param5}", user.getParam05());
                                    } else {
                                        watermarkContent = watermarkContent.replace("${user_param5}", "");
                                    }
                                    watermarkContent = watermarkContent.replace("${user_group_name}", userGroup.getName());
                                }
                                watermarkResponse = new WatermarkResponse(watermark, watermarkContent);
                                isEnableWatermark = true;
                            }
                        }
                    }

                    contentAndContentGroupHelper.createContentAndContentGroup(company.getId(), serviceAdmin.getId(), content.getId(), user.getId(), contentGroupRe.getId(), contentAndContentGroup);
                    content.setEnableWatermark(isEnableWatermark);
                }
                // The referer check runs only for share links, after the content is known, for
                // both anonymous and logged-in viewers.
                checkRefererUrl(referer, content.getId(), company.getId(), serviceAdmin.getId(), ReferrerPage.CONTENT_VIEW);
        }

        // Every path must end with content marked viewable.
        if(!content.isView()){
            throw new ApplicationException(APIStatus.ERR_CONTENT_CAN_NOT_VIEW);
        }

        String beViewHost = "";
        if(company.getBeViewerHost()!= null){
            beViewHost = company.getBeViewerHost().replace("https://", "").replace("http://", "");
            String[] strings =  beViewHost.split("/");
            beViewHost = (strings.length > 0)?strings[0]:"";
        }
        BeOneTimeToken beOneTimeToken = apiService.createBeToken(company.getApiKey(), 1, 1, content.getBeContentsId(), "https://"+beViewHost, true);
        // No token means the whole request fails, and no view is counted.
        ValidatorUtil.notNull(beOneTimeToken, APIStatus.ERR_CREATE_ONETIME_TOKEN_FAIL);
        Date dateView = DateUtil.presetToStartOfDate(new Date());
        // Views are kept as one row per tenant, content and start-of-day. A zero result is taken
        // to mean a row for that day already exists, so the existing rows are read back.
        int isAdd = contentMostPopularService.addContentMostPopular(company.getId(),
                serviceAdmin.getId(), content.getId(), dateView, 1);
        if (isAdd == 0) {
            List<ContentMostPopular> contentMostPopular = contentMostPopularService
                    .getByCompanyIdAndServiceAdminIdAndContentIdAndDateView(company.getId(),
                            serviceAdmin.getId(), content.getId(), dateView);
            if (contentMostPopular.size() <= 1) {
                contentMostPopularService.updateNumberOfViews(company.getId(), serviceAdmin.getId(),
                        content.getId(), dateView, 1);
            } else {
                // When duplicate day rows exist, they are collapsed into one row. Its count is the
                // number of rows plus one, not the sum of their stored totals. For example, three
                // duplicate rows are deleted and replaced by one row holding 4. If that insert
                // also reports zero, the existing row is incremented instead.
                int numberViews = contentMostPopular.size() + 1;
                contentMostPopularService.deleteAll(contentMostPopular);
                isAdd = contentMostPopularService.addContentMostPopular(company.getId(),
                        serviceAdmin.getId(), content.getId(), dateView, numberViews);
                if (isAdd == 0) {
                    contentMostPopularService.updateNumberOfViews(company.getId(), serviceAdmin.getId(),
                            content.getId(), dateView, 1);
                }
            }
        }
        // The watermark is null when none was built, including on the open and anonymous paths.
        return responseUtil.successResponse(new TokenResponse(beOneTimeToken, content, watermarkResponse));
    }

}
