package com.miritor.system.controller;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {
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
    UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    UserAndContentGroupService userAndContentGroupService;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;
    @Autowired
    private ServiceAdminHelper serviceAdminHelper;
    @Autowired
    private ContentSearchResultSettingService contentSearchResultSettingService;

    /**
     * Series-content page endpoint: resolves the caller's company, service
     * admin and content groups, then pages through the series contents they may see.
     */
    @RequestMapping(path = "/public/page/series-content", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageSeriesContent(@RequestParam(name = "id", required = false, defaultValue = "") String id,
                                                                @RequestParam(name = "detail_id", required = false, defaultValue = "") String detailId,
                                                                @RequestParam(name = "domain", required = false, defaultValue = "") String domain,
                                                                @RequestParam(name = "path", required = false, defaultValue = "") String path,
                                                                @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                                @RequestHeader(name = "X-Access-Token" , required = false, defaultValue = "") String accessToken
    ) {
        // Checks the paging arguments before any lookup. The page defaults to 1 and the size to 5.
        validatePageSize(page, size);
        Date now = new Date();
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        ContentSearchResultSetting contentSearchResultSetting = null;
        User user = null;
        List<Long> contentGroupIds = new ArrayList<>();
        List<String> contentIdAllowDisplays = new ArrayList<>();
        List<String> contentIdsHasBought = new ArrayList<>();
        List<Long> contentGroupIdsHasBought = new ArrayList<>();
        // With a token, access is worked out from the logged-in user. Without one, company and
        // service admin come from domain and path, and the default user group's access applies.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            RedisSession redisSession = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(redisSession, APIStatus.ERR_INVALID_TOKEN);
            user = userService.getByIdAndStatus(redisSession.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            // Only end users may use this endpoint. Any other role level is rejected, even with a
            // valid session.
            if(user.getRoleLevel() !=  Constant.SystemRole.END_USER.getLevel()) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(user.getUserGroupId(), user.getCompanyId(), user.getServiceAdminId());
            ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            contentSearchResultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentSearchResultSetting,APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);
            // Series listing is only served when the layout detail is SERIES. Any other layout is
            // forbidden rather than returning an empty page.
            if(!contentSearchResultSetting.getContentLayoutDetail().equals(ContentLayoutDetailType.SERIES)) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);

            List<UserAndContentGroup> userAndContentGroupList = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
            // Drops direct user links whose contract window excludes now. A link with a null start
            // or end has no window and is kept. Both ends are inclusive: start 10:00 and end 12:00
            // keep the link at exactly 12:00 and drop it at 12:01.
            userAndContentGroupList.removeIf(userAndContentGroup -> userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() != null  && (userAndContentGroup.getContractStart().getTime() > now.getTime() || userAndContentGroup.getContractEnd().getTime() < now.getTime()));
            contentGroupIds.addAll(userAndContentGroupList.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList()));
            // Group links count only if the group needs no login, or the group's own contract
            // covers now. A group with a null start or end and a login type other than NONE
            // contributes nothing.
            if(userGroup.getLoginType() == Constant.UserLoginType.NONE.getLevel() || (userGroup.getContractStart() != null && userGroup.getContractEnd() != null && userGroup.getContractStart().getTime() <= now.getTime() && userGroup.getContractEnd().getTime() >= now.getTime())) {
                List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), user.getUserGroupId());
                userGroupAndContentGroupList.removeIf( userGroupAndContentGroup -> userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null && (userGroupAndContentGroup.getContractStart().getTime() > now.getTime() || userGroupAndContentGroup.getContractEnd().getTime() < now.getTime()) );
                contentGroupIds.addAll(userGroupAndContentGroupList.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                // User and group links can name the same content group, so the merged list is
                // de-duplicated here.
                contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
            }

            // Bought groups are those reachable through any of the user's subscription plans.
            List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            if (!userAndSubscriptionPlanList.isEmpty()) {
                List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                List<SubscriptionContentGroup> subscriptionPlanAndContentGroupList = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                if (!subscriptionPlanAndContentGroupList.isEmpty()) {
                        contentGroupIdsHasBought = subscriptionPlanAndContentGroupList.stream().map(SubscriptionContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                        // The lambda below needs an effectively final reference, because
                        // contentGroupIds is reassigned above.
                        List<Long> finalContentGroupIds = contentGroupIds;
                        // Keeps only bought groups the user can currently see, so a plan never
                        // grants access outside the visible set.
                        contentGroupIdsHasBought = contentGroupIdsHasBought.stream().filter(contentGroupIdHasBought -> finalContentGroupIds.contains(contentGroupIdHasBought)).collect(Collectors.toList());

                }
            }
        } else {
            // Anonymous path. The helper resolves company and service admin from domain and path.
            CustomPair<Company, ServiceAdmin> customPair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = customPair.getValue1();
            serviceAdmin = customPair.getValue2();
            contentSearchResultSetting = contentSearchResultSettingService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentSearchResultSetting,APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);
            if(!contentSearchResultSetting.getContentLayoutDetail().equals(ContentLayoutDetailType.SERIES)) throw new ApplicationException(APIStatus.ERR_FORBIDDEN);
            UserGroup userGroupDefault = userGroupService.getFirstByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
            ValidatorUtil.notNull(userGroupDefault, APIStatus.ERR_USER_GROUP_NOT_FOUND);
            if(userGroupDefault.getLoginType() == Constant.UserLoginType.NONE.getLevel() || (userGroupDefault.getContractStart() != null && userGroupDefault.getContractEnd() != null &&  userGroupDefault.getContractStart().getTime() <= now.getTime() && userGroupDefault.getContractEnd().getTime() >= now.getTime())) {
                List<UserGroupAndContentGroup> userGroupAndContentGroupList = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroupDefault.getId());
                userGroupAndContentGroupList.removeIf( userGroupAndContentGroup -> userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null && (userGroupAndContentGroup.getContractStart().getTime() > now.getTime() || userGroupAndContentGroup.getContractEnd().getTime() < now.getTime()) );
                // Replaces the list outright. It is still empty on this path, and stays empty if
                // the default group is out of contract.
                contentGroupIds = userGroupAndContentGroupList.stream().map( UserGroupAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
            }
        }
        // All three special groups must exist for the company and service admin, or the request
        // fails, even when the page would be empty. They are only used to classify each item's
        // type.
        ContentGroup contentGroupRecommend = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
        ValidatorUtil.notNull(contentGroupRecommend, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        ContentGroup contentGroupNew = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
        ValidatorUtil.notNull(contentGroupNew, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        ContentGroup contentGroupMostPopular = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
        ValidatorUtil.notNull(contentGroupMostPopular, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        // With no visible groups there is nothing to display. The allow list stays empty and the
        // result is an empty page.
        if (!contentGroupIds.isEmpty()) {
            List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(company.getId(), serviceAdmin.getId(), contentGroupIds);
            contentIdAllowDisplays = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());
        }

        Content content = null;
        // An id takes precedence over detail_id. Supplying neither is reported as content not
        // found.
        if (id != null && !id.trim().isEmpty()) {
            content = contentService.getContentByIdAndStatus(id.trim(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        } else if(detailId != null && !detailId.trim().isEmpty()) {
            // A detail id is resolved only within the caller's company and service admin, then
            // mapped to an active content.
            ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByDetailIdAndCompanyIdAndServiceAdminId(detailId.trim() , company.getId() , serviceAdmin.getId());
            ValidatorUtil.notNull(contentServiceAdmin , APIStatus.ERR_CONTENT_NOT_FOUND);
            content = contentService.getContentByIdAndStatus(contentServiceAdmin.getContentId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        }else {
            throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
        }


        // The series setting picks which param field defines the series. A value of 1, or any
        // value other than 2 to 5, falls back to param1.
        String valueCompare = content.getParam1();
        switch (contentSearchResultSetting.getParamSeriesContent()){
            case 2: valueCompare = content.getParam2(); break;
            case 3: valueCompare = content.getParam3(); break;
            case 4: valueCompare = content.getParam4(); break;
            case 5: valueCompare = content.getParam5();break;
        }
        // Default empty result. PageRequest.of throws IllegalArgumentException for a negative page
        // or a size below 1.
        Page<ContentResponse> contentResponsePage = new PageImpl<ContentResponse>(new ArrayList<ContentResponse>(), PageRequest.of(page, size), 0);
        // A blank series value or an empty allow list yields the empty page without querying.
        if (!contentIdAllowDisplays.isEmpty() && valueCompare != null && !valueCompare.trim().isEmpty()) {
            Page<Content> contentResponse = contentService.getPagingSeriesContent(page,size,serviceAdmin.getId(),company.getId(),contentSearchResultSetting.getParamSeriesContent(),valueCompare, contentIdAllowDisplays,contentIdsHasBought,content.getId());
            contentResponsePage= contentResponse.map(ContentResponse::new);
        }
        if (!contentResponsePage.getContent().isEmpty() ) {
            // The lookups below are done once for the whole page and indexed by id, rather than
            // queried per item.
            List<String> contentSeriesIds = contentResponsePage.getContent().stream().map(ContentResponse::getId).collect(Collectors.toList());

            // Only links to groups the caller can see are considered when attaching groups to
            // items.
            List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentSeriesIds,  contentGroupIds);
            Map<String, List<ContentAndContentGroup>> contentGroupsOfContentMap = contentAndContentGroupList.stream().collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
            List<ContentGroup> contentGroupList = contentGroupService.getAllByIdIn(contentGroupIds);
            // Collectors.toMap throws IllegalStateException if two groups share an id.
            Map<Long, ContentGroup> contentGroupMap = contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
            // Effectively final copies for use inside the forEach lambda.
            User finalUser = user;
            List<Long> contentGroupIdsOwn = contentGroupIdsHasBought;

            List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroupList = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(),serviceAdmin.getId(), contentGroupIds);
            // A group tied to any subscription plan counts as paid. Every other visible group
            // counts as free.
            List<Long> contentGroupIdsHasSubscriptionPlan = subscriptionPlanAndContentGroupList.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());

            // Each item gets at most one group, chosen in this priority: first free group, then
            // (logged in only) first bought group, then first paid group. "First" follows the
            // order of the links as returned.
            contentResponsePage.getContent().forEach(contentResponse -> {
                List<ContentGroup> contentGroupsOfContent = new ArrayList<>();
                List<ContentAndContentGroup> allTypeContentGroupsOfContent = contentGroupsOfContentMap.get(contentResponse.getId());
                if (allTypeContentGroupsOfContent != null && !allTypeContentGroupsOfContent.isEmpty()) {
                    ContentAndContentGroup contentAndContentGroupFree = allTypeContentGroupsOfContent.stream().filter(ccg -> !contentGroupIdsHasSubscriptionPlan.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                    // A link whose group is missing from the map is skipped, not treated as an
                    // error.
                    ContentGroup firstContentGroupFree = contentAndContentGroupFree != null ? contentGroupMap.get(contentAndContentGroupFree.getContentGroupId()) : null;
                    if(firstContentGroupFree != null) {
                        contentGroupsOfContent.add(firstContentGroupFree);
                    }
                    // Skipped for anonymous callers. Their bought list is always empty anyway.
                    if(finalUser != null && contentGroupsOfContent.isEmpty()){
                        ContentAndContentGroup subscripedContentAndContentGroup = allTypeContentGroupsOfContent.stream().filter(ccg -> contentGroupIdsOwn.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                        ContentGroup firstSubscripedContentGroup = subscripedContentAndContentGroup != null ? contentGroupMap.get(subscripedContentAndContentGroup.getContentGroupId()) : null;
                        if(firstSubscripedContentGroup != null) {
                            contentGroupsOfContent.add(firstSubscripedContentGroup);
                        }
                    }
                    // Fallback so a visible item that only belongs to paid, unbought groups still
                    // shows one of them.
                    if(contentGroupsOfContent.isEmpty()){
                        ContentAndContentGroup notSubscripedContentAndContentGroup = allTypeContentGroupsOfContent.stream().filter(ccg -> contentGroupIdsHasSubscriptionPlan.contains(ccg.getContentGroupId())).findFirst().orElse(null);
                        ContentGroup notSubscriptedContentGroup = notSubscripedContentAndContentGroup != null ? contentGroupMap.get(notSubscripedContentAndContentGroup.getContentGroupId()) : null;
                        if(notSubscriptedContentGroup != null){
                            contentGroupsOfContent.add(notSubscriptedContentGroup);
                        }
                    }
                }

                // The type is set for every item, including items that end up with no group.
                Integer type = contentAndContentGroupHelper.getTypeContent(contentResponse.getId(), contentGroupRecommend, contentGroupMostPopular, contentGroupNew);
                contentResponse.setType(type);
                contentResponse.setContentGroups(contentGroupsOfContent);
            });
        }
        return responseUtil.successResponse(contentResponsePage);
    }
}
