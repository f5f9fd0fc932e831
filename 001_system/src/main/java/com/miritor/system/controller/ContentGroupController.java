/*
 * Exposes REST endpoints under /api/v1/content-group that create, read, reorder, update and delete
 * content groups, the collections that link content to users, user groups and subscription plans
 * within one company and service admin. Most admin handlers follow the same order: load the
 * caller's active company, run companyHelper's role check, load the service admin, then scope
 * every lookup by company id and service admin id. Creating and deleting an ordinary group also
 * drives apiService, which mirrors the group as a remote content group plus a tag record. For
 * open-type accounts, apiService also tags or untags that record on the default user group's
 * staff. The end-user and public lists merge direct grants, user-group grants and shown built-in
 * groups, then flag each group by its subscription plan links.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeNpTag;
import com.miritor.system.bookend.api.model.listContentGroup.BeGroup;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentGroupListResponse;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.model.request.ContentGroupRequest;
import com.miritor.system.controller.model.request.UpdateContentGroupRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.helper.UserGroupAndContentGroupHelper;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.service.RedisSessionService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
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
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler returns through responseUtil.successResponse, inherited from
 * AbstractBaseController; error cases leave through ApplicationException carrying an APIStatus
 * code.
 */
@RestController
@RequestMapping("/api/v1/content-group")
public class ContentGroupController extends AbstractBaseController {

    /**
     * Used only by the end-user list handler, to log the company domain and the service admin
     * path.
     */
    private static final Logger log = LoggerFactory.getLogger(ContentGroupController.class);

    /**
     * Remote client: it creates, renames, deletes and lists remote content groups with the
     * company's login name and password, and creates, tags or untags tag data with the company's
     * API key.
     */
    @Autowired
    APIService apiService;

    @Autowired
    CompanyService companyService;

    @Autowired
    ContentGroupService contentGroupService;

    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;

    @Autowired
    ContentService contentService;

    @Autowired
    UserGroupAndContentGroupHelper userGroupAndContentGroupHelper;

    @Autowired
    UserGroupService userGroupService;

    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;

    @Autowired
    UserAndContentGroupService userAndContentGroupService;

    /**
     * checkAuthUserForRoleService is called right after the company lookup in every admin handler
     * that loads a company.
     */
    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;

    @Autowired
    UserService userService;

    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    /**
     * Validates the optional access token on the public content-layout endpoint.
     */
    @Autowired
    private RedisSessionService redisSessionService;

    /**
     * Resolves the company and service admin from a public domain and path for the unauthenticated
     * endpoints.
     */
    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    /**
     * Only SERVICE_ADMIN or COMPANY_ADMIN callers reach this handler; the checks that follow scope
     * the new group to the caller's company and service admin.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createContentGroup(@Valid @RequestBody ContentGroupRequest contentGroupRequest,
                                                              @AuthSession AuthUser authUser) {

        // Only an active company is accepted, and the role check then ties the caller to it.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // The lookup uses both ids, so the service admin must belong to the caller's company.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // A group already holding the requested name for this company and service admin rejects
        // the request with ERR_NAME_CONTENT_GROUP_EXISTED.
        ContentGroup nameContentGroup = contentGroupService.getByNameAndCompanyIdAndServiceAdminId(contentGroupRequest.getName(), company.getId(), serviceAdmin.getId());
        ValidatorUtil.mustNull(nameContentGroup, APIStatus.ERR_NAME_CONTENT_GROUP_EXISTED);

        // Stays null when the company lacks a remote login name or password; in that case the
        // guarded block below does nothing and the response carries an empty, unsaved
        // ContentGroup.
        String beContentGroupId = null;
        if (company.getBeLoginName() != null && company.getBePassword() != null && contentGroupRequest.getName() != null) {
            // The remote group is created before anything local, so the catch block below has an
            // id to delete if a later step fails.
            beContentGroupId = apiService.createContentGroup(company.getBeLoginName(), company.getBePassword(), contentGroupRequest.getName());
        }
        // Declared outside the try so it can be returned even when the guarded block is skipped.
        ContentGroup newContentGroup = new ContentGroup();
        try {
            // All three values must be present: the API key is needed to create tag data, and the
            // remote id links that tag to the group.
            if (company.getApiKey() != null && contentGroupRequest.getName() != null && beContentGroupId != null) {
                // API NP cung cap dong bo
                BeNpTag beNpTag = apiService.createTagData(company.getApiKey(), contentGroupRequest.getName().trim(), beContentGroupId);
                // A new ordinary group gets these defaults: one row, no wrap, item size 1, shown,
                // no overlay, no watermark, not default, a generated ref code, and ordinal 0 so it
                // sorts ahead of the groups renumbered below.
                newContentGroup.setCompanyId(company.getId());
                newContentGroup.setServiceAdminId(serviceAdmin.getId());
                newContentGroup.setWrapLine(Boolean.FALSE);
                newContentGroup.setNumRow(1);
                newContentGroup.setName(contentGroupRequest.getName().trim());
                newContentGroup.setItemSize(1);
                newContentGroup.setBeContentGroupId(beContentGroupId);
                // Stores the id of the tag created just above; later tagging and untagging calls
                // send this id.
                newContentGroup.setBeNPTagDataId(beNpTag.getId());
                newContentGroup.setType(Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                newContentGroup.setShow(true);
                newContentGroup.setOverLay(false);
                newContentGroup.setDefault(false);
                newContentGroup.setRefCode(CommonUtil.generateCode());
                newContentGroup.setEnableWatermark(false);
                newContentGroup.setOrdinalNumber(0);
                // Falls back to PAGING when the request leaves the load action type unset.
                if (contentGroupRequest.getLoadContentActionType() != null) {
                    newContentGroup.setLoadContentActionType(contentGroupRequest.getLoadContentActionType());
                } else {
                    newContentGroup.setLoadContentActionType(Constant.LoadContentActionType.PAGING);
                }

                // Existing ordinary groups are renumbered 1..n in the order the service returns
                // them, which leaves ordinal 0 for the new group; e.g. three groups become 1, 2
                // and 3, and the new one is 0.
                List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());
                if (!contentGroups.isEmpty()) {
                    for (int i=0; i < contentGroups.size(); i++) {
                        ContentGroup contentGroup = contentGroups.get(i);
                        contentGroup.setOrdinalNumber(i+1);
                    }
                    // Skipped when the service admin has no ordinary groups yet.
                    contentGroupService.saveAll(contentGroups);
                }
                // newContentGroup.getId() is read after this save to build the user group link
                // below.
                contentGroupService.saveAndUpdate(newContentGroup);

                // link the new content group to the default user group
                if (serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE)) {
                    // The first default user group is used. If ValidatorUtil rejects a missing
                    // one, that exception is thrown inside the try, so the catch deletes the
                    // remote group and reports ERR_BOOKEND instead.
                    List<UserGroup> userGroups = userGroupService.getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdmin.getId(), true);
                    UserGroup userGroup = userGroups.isEmpty() ? null : userGroups.get(0);
                    ValidatorUtil.notNull(userGroup, APIStatus.ERR_USER_GROUP_NOT_FOUND);
                    // tag tag data content group vao tai khoan mac dinh
                    apiService.tagNpDataToStaff(company.getApiKey(), newContentGroup.getBeNPTagDataId(), userGroup.getStaffId());

                    // This local link mirrors the remote tag, so deletion can later find the user
                    // group and its staff id to untag.
                    UserGroupAndContentGroup userGroupAndContentGroup = new UserGroupAndContentGroup();
                    userGroupAndContentGroup.setCompanyId(company.getId());
                    userGroupAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                    userGroupAndContentGroup.setContentGroupId(newContentGroup.getId());
                    userGroupAndContentGroup.setUserGroupId(userGroup.getId());
                    userGroupAndContentGroupService.save(userGroupAndContentGroup);
                }
            }
        } catch (Exception ex) {
            // Any exception in the block, remote or local, deletes the remote group created above
            // and is reported as ERR_BOOKEND, replacing the original exception.
            apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), beContentGroupId, null, true);
            throw new ApplicationException(APIStatus.ERR_BOOKEND);
        }
        // Returns the entity as saved, or the empty entity when the guarded block was skipped.
        return responseUtil.successResponse(newContentGroup);
    }

    /**
     * Returns one group only if it matches both the caller's company and service admin; an id from
     * another scope gives ERR_CONTENT_GROUP_NOT_FOUND.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetailContentGroup(@PathVariable("id") Long id,
                                                                 @AuthSession AuthUser authUser) {
        // Same company check and role check as the other admin handlers; the service admin is
        // taken from the auth user, not loaded.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        return responseUtil.successResponse(contentGroup);
    }

    /**
     * No paging parameters are read: the service gets only the scope ids and search_key, which
     * defaults to an empty string rather than null.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageContentGroup(@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                               @AuthSession AuthUser authUser) {
        // The company must be active and pass the role check before the list is returned.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        return responseUtil.successResponse(contentGroupService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId(), searchKey));
    }

    /**
     * Unauthenticated list for a site identified by domain and optional path; isRegistered is
     * passed as null because no user is known here.
     */
    @RequestMapping(path = "/public/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListContentGroupPublic(@RequestParam(name = "domain") String domain,
                                                                     @RequestParam(name = "path", required = false, defaultValue = "") String path) {
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        // Both values come from the helper, and the code below reads company and serviceAdmin
        // without null checks.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();

        List<ContentGroupResponse> contentGroups = new ArrayList<>();
        // Groups come from the helper, called with null as its last argument; their ids are
        // captured now, before the built-in groups are appended.
        List<ContentGroup> contentGroupList = contentAndContentGroupHelper.getContentGroupList(company, serviceAdmin.getId(), null);
        List<Long> contentGroupIds = contentGroupList.stream().map(ContentGroup::getId).collect(Collectors.toList());

        // Built-in groups are appended, except FAVORITES, RECENTLY_READ and any with isShow false.
        List<ContentGroup> _contentGroupList = contentGroupService.getDefaultAllByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        _contentGroupList.removeIf(contentGroup1 -> contentGroup1.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                contentGroup1.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue() || !contentGroup1.isShow());

        if (!_contentGroupList.isEmpty()) {
            contentGroupList.addAll(_contentGroupList);
        }

        if (!contentGroupList.isEmpty()) {
            // One query fetches plan links for the captured ids, and each group is then matched in
            // memory; a group with no link in that result is flagged false.
            List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentGroupIds);

            for (ContentGroup contentGroup : contentGroupList) {
                List<SubscriptionPlanAndContentGroup> subscriptionContentGroups = subscriptionPlans.stream().filter(subscriptionContentGroup -> contentGroup.getId().equals(subscriptionContentGroup.getContentGroupId())).collect(Collectors.toList());

                boolean isSubscriptionPlan = false;
                // A group counts as subscription-bound when at least one plan link names it.
                if (!subscriptionContentGroups.isEmpty()) {
                    isSubscriptionPlan = true;
                }

                contentGroups.add(new ContentGroupResponse(contentGroup, isSubscriptionPlan, null));
            }
        }

        return responseUtil.successResponse(contentGroups);
    }

    /**
     * For END_USER and GROUP_USER callers. Gathers the groups granted to the user directly and
     * through the user's group, keeps those whose contract windows include now, and optionally
     * narrows them to groups holding content_id. It then appends the shown built-in groups and
     * flags each group with plan and registration status.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), " +
            "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
    @RequestMapping(path = "/content-group-list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListContentGroup(@AuthSession AuthUser authUser,
                                                               @RequestParam(name = "content_id", required = false) String contentId) {
        // get array favorites, recently read, isShow
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // The service admin must belong to the caller's company.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        log.info(company.getDomain() + " 1domain");
        log.info(serviceAdmin.getPath() + " 1path");

        List<ContentGroupResponse> contentGroups = new ArrayList<>();
        // get content group by content group id of user
        List<Long> contentGroupIds = new ArrayList<>();
        // One timestamp is used for every contract check, so all grants are judged at the same
        // instant.
        Date nowDate = new Date();
        User user;
        UserGroup userGroupDefault;
        // For END_USER the auth id is a user id, and the user's own group is loaded. For
        // GROUP_USER the auth id is a user group id, and the user is the one bound to that group
        // in this company and service admin.
        if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
            user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            userGroupDefault = userGroupService.getById(user.getUserGroupId());
        } else {
            userGroupDefault = userGroupService.getById(authUser.getId());
            // A GROUP_USER with no matching user in this scope fails with ERR_USER_NOT_FOUND.
            user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
        }

        // get content all content group in usre and userGroupContentGroup
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdmin.getId(), user.getId());
        if (!userAndContentGroups.isEmpty()) {
            userAndContentGroups.removeIf(ucg -> ucg.getContractStart() != null && ucg.getContractEnd() != null &&
                    (ucg.getContractStart().getTime() > nowDate.getTime() || ucg.getContractEnd().getTime() < nowDate.getTime()));
            // distinct here compares grant objects; ids are deduplicated again after both sources
            // are merged.
            contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
        }

        // Group grants count only if the user group's login type is NONE or its own contract
        // window is set and includes now. Unlike grant rows, a user group missing either date
        // fails this check unless its login type is NONE.
        if (Constant.UserLoginType.NONE.getLevel() == userGroupDefault.getLoginType() ||
                (userGroupDefault.getContractEnd() != null && userGroupDefault.getContractStart() != null &&
                        (userGroupDefault.getContractStart().getTime() <= nowDate.getTime())
                        && (userGroupDefault.getContractEnd().getTime() >= nowDate.getTime()))) {

            // Only grants of the user's own group are read; other groups the content group may be
            // linked to do not matter.
            List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdmin.getId(), userGroupDefault.getId());
            if (!userGroupAndContentGroups.isEmpty()) {
                // Same window rule as direct grants: drop only when both dates are set and now is
                // outside them.
                userGroupAndContentGroups.removeIf(ugcg -> ugcg.getContractStart() != null && ugcg.getContractEnd() != null &&
                        (ugcg.getContractStart().getTime() > nowDate.getTime() || ugcg.getContractEnd().getTime() < nowDate.getTime()));

                contentGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
            }
        }

        // Merged ids are deduplicated, then reloaded scoped to this company and service admin, so
        // ids with no matching group in this scope drop out; contentGroupIds is rebuilt from what
        // was found.
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        List<ContentGroup> _contentGroups = contentGroupService.getListByIdInAndCompanyIdAndServiceAdminId(contentGroupIds, company.getId(), serviceAdmin.getId());
        contentGroupIds = _contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());

        // With content_id, only the granted groups that contain that content remain. The content
        // must exist in this scope or the request fails with ERR_CONTENT_NOT_FOUND. The whole step
        // is skipped when no groups are granted.
        if (!_contentGroups.isEmpty() && contentId != null) {
            // get content is show
            Content content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

            // content content group map, content group
            List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentId, contentGroupIds);

            // Link rows are already limited to the granted ids, so this set holds exactly the
            // granted groups that contain the content.
            Set<Long> contentGroupIdsFilter = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toSet());
            if (!contentAndContentGroups.isEmpty()) {
                _contentGroups.removeIf(contentGroup1 -> !contentGroupIdsFilter.contains(contentGroup1.getId()));
            } else {
                // No link rows means the content is in none of the granted groups; the list is
                // emptied, so only the built-in groups appended below remain.
                _contentGroups = new ArrayList<>();
            }
        }

        // Shown built-in groups are appended after the content filter, so content_id never narrows
        // them and every caller in the scope gets them.
        List<ContentGroup> contentGroupList = contentGroupService.getAllGroupDefaultByCompanyIdAndServiceAdminIdAndIsShow(company.getId(), serviceAdmin.getId(), true);
        _contentGroups.addAll(contentGroupList);
        if (!_contentGroups.isEmpty()) {
            List<Long> _contentGroupIds = _contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());
            // Plan links for all listed groups decide isSubscriptionPlan; plan links of the plans
            // the user holds decide isRegistered.
            List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), _contentGroupIds);
            List<SubscriptionContentGroup> subscriptionList = new ArrayList<>();
            // Plans are looked up by user id alone; the plan-to-group query then restricts them to
            // the caller's company and service admin.
            List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByUserId(user.getId());
            if (!userAndSubscriptionPlans.isEmpty()) {
                List<String> subscriptionPlanIds = userAndSubscriptionPlans.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                subscriptionList = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(authUser.getCompanyId(), serviceAdmin.getId(), subscriptionPlanIds);
            }

            // E.g. a group linked to plan P, while the user holds P, yields isSubscriptionPlan
            // true and isRegistered true. If the user holds no plans, isRegistered stays false for
            // every group.
            for (ContentGroup contentGroup : _contentGroups) {
                List<SubscriptionPlanAndContentGroup> subscriptionContentGroups = subscriptionPlans.stream().filter(subscriptionContentGroup -> contentGroup.getId().equals(subscriptionContentGroup.getContentGroupId())).collect(Collectors.toList());
                List<SubscriptionContentGroup> subscriptionContentGroupList = subscriptionList.stream().filter(subscription -> contentGroup.getId().equals(subscription.getContentGroupId())).collect(Collectors.toList());

                boolean isSubscriptionPlan = false;
                if (!subscriptionContentGroups.isEmpty()) {
                    isSubscriptionPlan = true;
                }

                boolean isRegistered = false;
                if (!subscriptionContentGroupList.isEmpty()) {
                    isRegistered = true;
                }
                contentGroups.add(new ContentGroupResponse(contentGroup, isSubscriptionPlan, isRegistered));
            }
        }
        return responseUtil.successResponse(contentGroups);
    }

    /**
     * Lists the caller's groups without MOST_POPULAR, RECENTLY_READ or FAVORITES. By default
     * NEW_CONTENT and RECOMMEND are dropped too, and has_new_and_recommend=true keeps those two.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), " +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/all", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getAllContentGroup(@AuthSession AuthUser authUser,
                                                              @RequestParam(name = "has_new_and_recommend", defaultValue = "false") boolean hasNewAndRecommend) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // removeIf below changes this list in place, so the service must return a modifiable list.
        List<ContentGroup> contentGroupList = contentGroupService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        if (hasNewAndRecommend) {
            contentGroupList.removeIf(contentGroup -> contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue());
        } else {
            contentGroupList.removeIf(contentGroup -> contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue()
                    || contentGroup.getType() == Constant.TypeContentGroup.RECOMMEND.getValue());
        }

        return responseUtil.successResponse(contentGroupList);
    }

    /**
     * Returns the remote group list fetched with the company's login name and password, not local
     * rows.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentGroups(@AuthSession AuthUser authUser) {
        // The company is loaded first because its remote credentials are needed for the call
        // below.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<BeGroup> beGroups = apiService.getListContentGroup(company.getBeLoginName(), company.getBePassword());
        return responseUtil.successResponse(beGroups);
    }

    /**
     * Applies each non-null request field to the stored group; some fields are honoured only for
     * certain group types. It also pushes a rename of an ordinary group to the remote side,
     * recomputes content for MOST_POPULAR and NEW_CONTENT when their settings change, and saves
     * once at the end.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), " +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateContentGroup(@PathVariable("id") Long id, @Valid @RequestBody UpdateContentGroupRequest updateContentGroupRequest,
                                                              @AuthSession AuthUser authUser) {
        // Same company, role and service admin checks as creation; the group must belong to both
        // ids.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // get content group
        ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(id, company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

        // Turning wrap line on sets numRow to 0; turning it off requires rows in the same request,
        // else ERR_BAD_REQUEST. Sending the current value changes nothing.
        if (updateContentGroupRequest.getIsWrapLine() != null) {
            // getIsWrapLine is unboxed for this comparison, which is why it is checked for null
            // first.
            if (updateContentGroupRequest.getIsWrapLine() != contentGroup.isWrapLine()) {
                contentGroup.setWrapLine(updateContentGroupRequest.getIsWrapLine());
                if (contentGroup.isWrapLine()) {
                    contentGroup.setNumRow(0);
                } else {
                    if (updateContentGroupRequest.getRows() == null) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Number of rows required");
                    }
                }
            }
        }

        // Rows apply only while wrap line is off, so rows sent together with turning wrap on are
        // ignored.
        if (updateContentGroupRequest.getRows() != null && !contentGroup.isWrapLine()) {
            contentGroup.setNumRow(updateContentGroupRequest.getRows());
        }

        if (updateContentGroupRequest.getItemSize() != null) {
            contentGroup.setItemSize(updateContentGroupRequest.getItemSize());
        }

        if (updateContentGroupRequest.getLoadContentActionType() != null) {
            contentGroup.setLoadContentActionType(updateContentGroupRequest.getLoadContentActionType());
        }

        // Null, blank or whitespace-only names are ignored; the name is trimmed before it is
        // compared and stored.
        if (updateContentGroupRequest.getName() != null && !updateContentGroupRequest.getName().trim().isEmpty()) {
            if (!updateContentGroupRequest.getName().trim().equals(contentGroup.getName())) {
                String name = updateContentGroupRequest.getName().trim();
                ContentGroup nameContentGroup = contentGroupService.getByNameAndCompanyIdAndServiceAdminId(name, company.getId(), serviceAdmin.getId());

                // Finding this same group under the name is allowed; any other group with that
                // name rejects the update.
                if (nameContentGroup != null && !contentGroup.getId().equals(nameContentGroup.getId())) {
                    throw new ApplicationException(APIStatus.ERR_NAME_CONTENT_GROUP_EXISTED);
                }

                contentGroup.setName(name);
                // update content group by id package api open
                if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                    // Only the CONTENT_GROUP type has a remote group to rename; built-in types
                    // change their name locally. The remote call runs before the local save at the
                    // end of the method.
                    apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), name, false);
                }
            }
        }

        // isOverLay is applied only to NEW_CONTENT, RECOMMEND and MOST_POPULAR; for any other type
        // it is ignored without error.
        if (updateContentGroupRequest.getIsOverLay() != null) {
            if (Constant.TypeContentGroup.NEW_CONTENT.getValue() == contentGroup.getType() ||
                    Constant.TypeContentGroup.RECOMMEND.getValue() == contentGroup.getType() ||
                    Constant.TypeContentGroup.MOST_POPULAR.getValue() == contentGroup.getType())
                contentGroup.setOverLay(updateContentGroupRequest.getIsOverLay());
        }

        // Either MOST_POPULAR setting triggers one recompute through the helper, after both new
        // values are set on the entity.
        if (Constant.TypeContentGroup.MOST_POPULAR.getValue() == contentGroup.getType()) {
            if (updateContentGroupRequest.getNumberOfContentsToDisplay() != null) {
                contentGroup.setNumberOfContentsToDisplay(updateContentGroupRequest.getNumberOfContentsToDisplay());
            }
            if (updateContentGroupRequest.getPeriodToMeasurePopularity() != null) {
                contentGroup.setPeriodToMeasurePopularity(updateContentGroupRequest.getPeriodToMeasurePopularity());
            }

            if (updateContentGroupRequest.getNumberOfContentsToDisplay() != null || updateContentGroupRequest.getPeriodToMeasurePopularity() != null) {
                contentAndContentGroupHelper.updateContentInMostPopularGroup(contentGroup, company, serviceAdmin.getId());
            }
        }

        if (Constant.TypeContentGroup.NEW_CONTENT.getValue() == contentGroup.getType()) {
            if (updateContentGroupRequest.getPeriodForNewContent() != null) {
                // The old period is read before it is overwritten, so the helper gets the new
                // value on the entity and the previous one as an argument.
                int periodForNewContent = contentGroup.getPeriodForNewContent();
                contentGroup.setPeriodForNewContent(updateContentGroupRequest.getPeriodForNewContent());

                contentAndContentGroupHelper.updateNewContentGroup(contentGroup, company.getId(), serviceAdmin.getId(), periodForNewContent);
            }
        }

        // isShow can be changed only on built-in types; ordinary groups accept watermark and
        // ordinal changes instead.
        if (!(Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType())) {
            if (updateContentGroupRequest.getIsShow() != null) {
                contentGroup.setShow(updateContentGroupRequest.getIsShow());
            }
        } else {
            if (updateContentGroupRequest.getIsEnableWatermark() != null) {
                contentGroup.setEnableWatermark(updateContentGroupRequest.getIsEnableWatermark());
            }
            // Moves the group to a new position among the ordinary groups. The loops treat a
            // group's index in the returned list as its ordinal, counting from 0 as creation
            // leaves them.
            if (updateContentGroupRequest.getOrdinalNumber() != null && contentGroup.getOrdinalNumber() != updateContentGroupRequest.getOrdinalNumber()) {
                // get all content groups of this service admin
                List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.CONTENT_GROUP.getValue());

                // A target above the list size is clamped to that size, counted before the moved
                // group is removed.
                int number = updateContentGroupRequest.getOrdinalNumber();
                if (number > contentGroups.size()) {
                    number = contentGroups.size();
                }

                // The moved group is removed first, so the remaining groups can be indexed by
                // position without it.
                contentGroups.removeIf(contentGroup1 -> contentGroup1.getId().equals(contentGroup.getId()));
                int ordinalNumber = contentGroup.getOrdinalNumber();
                // Moving up: remaining groups from the target index onward shift back one place.
                // E.g. with A0, B1, C2, D3, moving D to 1 leaves [A,B,C]; B becomes 2, C becomes 3
                // and D becomes 1.
                if (ordinalNumber > number) {
                    for (int i = number; i < contentGroups.size(); i++) {
                        ContentGroup contentGroup1 = contentGroups.get(i);
                        contentGroup1.setOrdinalNumber(i+1);
                    }
                } else {
                    // Moving down: groups between the old and new positions shift forward one
                    // place. E.g. with A0, B1, C2, D3, moving A to 2 leaves [B,C,D]; B becomes 0,
                    // C becomes 1, A becomes 2 and D stays 3.
                    for (int i = ordinalNumber; i < number; i++) {
                        ContentGroup contentGroup1 = contentGroups.get(i);
                        contentGroup1.setOrdinalNumber(i);
                    }
                }

                // The other groups are saved here; the moved group's new ordinal is set next and
                // saved with the rest of its changes.
                contentGroupService.saveAll(contentGroups);
                contentGroup.setOrdinalNumber(number);
            }
        }
        // This single save persists every local change above; a remote rename has already happened
        // by this point.
        contentGroupService.saveAndUpdate(contentGroup);

        return responseUtil.successResponse(contentGroup);
    }

    /**
     * Deletes an ordinary group only when nothing uses it. Default groups and built-in types are
     * refused, and links to content, users or subscription plans block deletion. For open-type
     * accounts, links to user groups are removed instead of blocking.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), " +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteContentGroup(@PathVariable("id") Long id,
                                                              @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Like every lookup here, the service admin must belong to the caller's company.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), serviceAdmin.getId());
        ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        // nhom noi bo khong the xoa
        if (contentGroup.isDefault() ||
                Constant.TypeContentGroup.FAVORITES.getValue() == contentGroup.getType() ||
                Constant.TypeContentGroup.RECENTLY_READ.getValue() == contentGroup.getType() ||
                Constant.TypeContentGroup.NEW_CONTENT.getValue() == contentGroup.getType() ||
                Constant.TypeContentGroup.MOST_POPULAR.getValue() == contentGroup.getType() ||
                Constant.TypeContentGroup.RECOMMEND.getValue() == contentGroup.getType()) {
            // Default groups and every built-in type are refused before any link lookup.
            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_CANNOT_DELETE);
        }

        // check content group have in content group stored content, content group user, content group content group
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());
        // All three link kinds are fetched up front; which of them block deletion depends on the
        // account type below.
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());

        // Creation links open-type groups to the default user group, so that link alone does not
        // block here; content links or direct user links still do.
        if (serviceAdmin.getAccountType().equals(AccountType.OPEN_TYPE)) {
            if (contentAndContentGroups.isEmpty() && userAndContentGroups.isEmpty()) {
                if (!userGroupAndContentGroups.isEmpty()) {
                    // The user group of the first link supplies the staff id for the remote untag;
                    // the links are then deleted locally.
                    UserGroup userGroup = userGroupService.getByIdAndCompanyIdAndServiceAdminId(userGroupAndContentGroups.get(0).getUserGroupId(), company.getId(), serviceAdmin.getId());
                    // call goi API book n end huy tag to data content group vao user mac dinh
                    apiService.unTagNPUserToStaffId(company.getApiKey(), contentGroup.getBeNPTagDataId(), userGroup.getStaffId());
                    userGroupAndContentGroupService.deleteAll(userGroupAndContentGroups);
                }
            } else {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_USED);
            }
        } else if (!contentAndContentGroups.isEmpty() || !userGroupAndContentGroups.isEmpty() || !userAndContentGroups.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_USED);
        }

        // Subscription plan links block deletion for every account type; this check runs after the
        // link handling above.
        List<SubscriptionPlanAndContentGroup> subscriptionPlans = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdmin.getId(), contentGroup.getId());
        if (!subscriptionPlans.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_USED);
        }

        // delete content group by id package api open
        apiService.updateAndDeleteContentGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), null, true);

        // The remote group is deleted first, then the local row; the true flag makes the shared
        // update-and-delete call delete, as in creation's catch block.
        contentGroupService.delete(contentGroup);
        return responseUtil.successResponse("Delete OK");
    }

    /**
     * Rebuilds the five built-in groups for the service admins in scope: favorites, recently read,
     * new, recommend and most popular. The scope is the caller's company for COMPANY_ADMIN and
     * every active service admin for SYSTEM_ADMIN.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/reset-content-group", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> resetAllContentGroup(@AuthSession AuthUser authUser) {
        // lay cac nhom noi bo tren doanh nghiep
        ContentGroupListResponse contentGroupListResponse = null;
        // Any role outside the switch leaves every list null, and the method then returns a null
        // payload.
        List<ServiceAdmin> serviceAdminList = null;

        List<ContentGroup> contentGroupFavorites = null;
        List<ContentGroup> contentGroupReads = null;
        List<ContentGroup> contentGroupNews = null;
        List<ContentGroup> contentGroupReCommends = null;
        List<ContentGroup> contentGroupMostPopulars = null;

        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                // An empty result skips the reset below and also yields a null payload.
                serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());
                contentGroupFavorites = contentGroupService.getAllByCompanyIdAndType(authUser.getCompanyId(), Constant.TypeContentGroup.FAVORITES.getValue());
                contentGroupReads = contentGroupService.getAllByCompanyIdAndType(authUser.getCompanyId(), Constant.TypeContentGroup.RECENTLY_READ.getValue());
                contentGroupNews = contentGroupService.getAllByCompanyIdAndType(authUser.getCompanyId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
                contentGroupReCommends = contentGroupService.getAllByCompanyIdAndType(authUser.getCompanyId(), Constant.TypeContentGroup.RECOMMEND.getValue());
                contentGroupMostPopulars = contentGroupService.getAllByCompanyIdAndType(authUser.getCompanyId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
                break;
            case SYSTEM_ADMIN:
                serviceAdminList = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                if (!serviceAdminList.isEmpty()) {
                    // Existing built-in groups are gathered across every company that has an
                    // active service admin, with company ids deduplicated.
                    List<Long> companyIds = serviceAdminList.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
                    contentGroupFavorites = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.FAVORITES.getValue());
                    contentGroupReads = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.RECENTLY_READ.getValue());
                    contentGroupNews = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
                    contentGroupReCommends = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.RECOMMEND.getValue());
                    contentGroupMostPopulars = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.MOST_POPULAR.getValue());
                }
                break;
        }

        if (serviceAdminList != null && !serviceAdminList.isEmpty()) {
            // Each call passes the service admins, the existing groups of one type, a fixed
            // display name and the type value; the returned list replaces the fetched one in the
            // response.
            contentGroupFavorites = contentAndContentGroupHelper.resetContentGroup(serviceAdminList, contentGroupFavorites, "お気に入り", Constant.TypeContentGroup.FAVORITES.getValue());
            contentGroupReads = contentAndContentGroupHelper.resetContentGroup(serviceAdminList, contentGroupReads, "最近閲覧", Constant.TypeContentGroup.RECENTLY_READ.getValue());
            contentGroupNews = contentAndContentGroupHelper.resetContentGroup(serviceAdminList, contentGroupNews, "新規", Constant.TypeContentGroup.NEW_CONTENT.getValue());
            contentGroupReCommends = contentAndContentGroupHelper.resetContentGroup(serviceAdminList, contentGroupReCommends, "おすすめ", Constant.TypeContentGroup.RECOMMEND.getValue());
            contentGroupMostPopulars = contentAndContentGroupHelper.resetContentGroup(serviceAdminList, contentGroupMostPopulars, "人気", Constant.TypeContentGroup.MOST_POPULAR.getValue());

            contentGroupListResponse = new ContentGroupListResponse(contentGroupFavorites, contentGroupReads, contentGroupNews, contentGroupReCommends, contentGroupMostPopulars);
        }

        return responseUtil.successResponse(contentGroupListResponse);
    }

    /**
     * Returns the built-in groups of the caller's scope with no type or isShow filtering here.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"+
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/favorites-recently-read", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getAllGroupDefault(@AuthSession AuthUser authUser) {
        // Same company and role checks as the other admin handlers; the scope ids come from the
        // auth user.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        List<ContentGroup> contentGroupList = contentGroupService.getDefaultAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        return responseUtil.successResponse(contentGroupList);
    }

    /**
     * Fills in refCode for content groups and user groups that have none: within the caller's
     * company for COMPANY_ADMIN, across every active company for SYSTEM_ADMIN. Rows that already
     * have a code are not touched, so a repeat call affects only rows still missing one.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/update-ref-code", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateRefCode(@AuthSession AuthUser authUser) {
        // Both lists stay null for any other role, or when SYSTEM_ADMIN finds no active company;
        // the null checks below then skip the saves.
        List<ContentGroup> contentGroups = null;
        List<UserGroup> userGroups = null;

        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                contentGroups = contentGroupService.getAllByCompanyIdAndRefCodeIsNull(authUser.getCompanyId());
                userGroups = userGroupService.getAllByCompanyIdAndRefCodeIsNull(authUser.getCompanyId());
                break;
            case SYSTEM_ADMIN:
                List<Company> companyList = companyService.getAllByStatus(Constant.Status.ACTIVE.getValue());
                if (!companyList.isEmpty()) {
                    List<Long> companyIds = companyList.stream().map(Company::getId).collect(Collectors.toList());
                    contentGroups = contentGroupService.getAllByCompanyIdInAndRefCodeIsNull(companyIds);
                    userGroups = userGroupService.getAllByCompanyIdInAndRefCodeIsNull(companyIds);
                }
                break;
        }

        if (contentGroups != null && !contentGroups.isEmpty()) {
            // Each row gets its own CommonUtil.generateCode value.
            contentGroups.forEach(contentGroup -> contentGroup.setRefCode(CommonUtil.generateCode()));
            contentGroupService.saveAll(contentGroups);
        }

        if (userGroups != null && !userGroups.isEmpty()) {
            userGroups.forEach(userGroup -> userGroup.setRefCode(CommonUtil.generateCode()));
            userGroupService.saveAll(userGroups);
        }

        return responseUtil.successResponse("OK");
    }

    /**
     * Lists the groups that contain one content item. The site is resolved from the access token
     * when one is sent, and otherwise from domain and path.
     */
    @RequestMapping(path = "/public/content-layout-detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentPublic(@RequestHeader(value = "X-Access-Token", required = false) String accessToken,
                                                            @RequestParam(name = "content_id") String contentId,
                                                            @RequestParam(name = "domain", required = false) String domain,
                                                            @RequestParam(name = "path", required = false, defaultValue = "") String path) {
        //get company in domain
        //get service admin in domain and company
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        //get user in session
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            // A token takes precedence: domain and path are then ignored, and the scope comes from
            // the session's user.
            RedisSession session = redisSessionService.findAndValidate(accessToken.trim(), null);
            ValidatorUtil.notNull(session, APIStatus.ERR_INVALID_TOKEN);

            User user = userService.getByIdAndStatus(session.getUserId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);

            // The user must carry both a company id and a service admin id; each missing one
            // raises its own error.
            if (user.getCompanyId() == null) {
                throw new ApplicationException(APIStatus.ERR_COMPANY_NOT_FOUND);
            }

            if (user.getServiceAdminId() == null) {
                throw new ApplicationException(APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            }

            company = companyService.getCompanyByIdAndStatus(user.getCompanyId(), Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

            serviceAdmin = serviceAdminService.getByIdAndCompanyId(user.getServiceAdminId(), company.getId());
            ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        } else {
            // Without a token, domain is required; a null or blank domain yields
            // ERR_DOMAIN_INVALID.
            if (domain == null || domain.trim().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_DOMAIN_INVALID);
            }

            CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
            company = pair.getValue1();
            serviceAdmin = pair.getValue2();
        }
        // check content id have in database
        Content content = contentService.getContentUserByIdAndCompanyId(contentId, company.getId(), serviceAdmin.getId());
        // The content must exist in the resolved scope before its group links are read.
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        // get list in content and content group
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentId(company.getId(), serviceAdmin.getId(), contentId);
        // Link rows are scoped to the company and service admin, but the group lookup below is by
        // id only; duplicate ids are removed first.
        List<Long> contentGroupIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
        // get list content group
        List<ContentGroup> contentGroups = contentGroupService.getAllByIdIn(contentGroupIds);
        // Groups are returned as stored, with no isShow or type filtering.
        return responseUtil.successResponse(contentGroups);
    }
}
