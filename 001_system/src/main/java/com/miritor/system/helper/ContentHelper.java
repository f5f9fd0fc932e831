/*
 * Serves end-user content lookup, access checks and content search, and keeps a content's
 * membership in content groups in step with an external content API. Both search methods follow
 * the same path. They resolve the company and service admin from domain and path, pick the content
 * groups to search, and query apiService. They then map the returned external ids back to local
 * Content rows in API order and label each row through getStateAndContentGroupForContent and the
 * helper's type lookup. checkSubscriptionPlan and checkPublishDate are standalone gates that throw
 * ApplicationException to refuse access. assignContentToContentGroup diffs a content's current
 * group links against a requested set and applies the difference both remotely and locally.
 */
package com.miritor.system.helper;

import com.google.gson.JsonObject;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.bookend.api.model.BeContentInfoSearch;
import com.miritor.system.bookend.api.model.BeContentPaging;
import com.miritor.system.bookend.api.model.FullTextSearchResponse;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CollectionUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.controller.model.request.ContentSearchRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_key_stat.SearchKeyStatService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.subscription_plan_content_group.SubscriptionPlanAndContentGroupService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * All instance fields are injected service or helper beans and no method writes to them, so every
 * method works only from its arguments, the stores behind the services and the external API.
 */
@Component
public class ContentHelper {
    private final static Logger log = LoggerFactory.getLogger(ContentHelper.class);
    @Autowired
    private ContentGroupService contentGroupService;
    @Autowired
    private SubscriptionPlanAndContentGroupService subscriptionPlanAndContentGroupService;
    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;
    @Autowired
    private CompanyService companyService;
    /**
     * Supplies the content groups visible to a caller, the per-content type used in search
     * results, and the post-removal check run after group links are deleted.
     */
    @Autowired
    private ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    private SearchBoxService searchBoxService;
    /**
     * Client for the external content API used for searching, fetching content detail and adding
     * or removing a content in a remote group.
     */
    @Autowired
    private APIService apiService;
    @Autowired
    private ContentService contentService;
    @Autowired
    private UserService userService;
    @Autowired
    private ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    private SearchKeyStatService searchKeyStatService;
    @Autowired
    private UserGroupService userGroupService;
    @Autowired
    private UserAndContentGroupService userAndContentGroupService;
    @Autowired
    private UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    /**
     * Turns a request's domain and path into the Company and ServiceAdmin pair that scopes both
     * search methods.
     */
    @Autowired
    private ServiceAdminHelper serviceAdminHelper;
    @Autowired
    private ContentServiceAdminService contentServiceAdminService;


    /**
     * A non-empty contentId takes precedence. Otherwise contentDetailId must be non-empty, and it
     * is resolved through the ContentServiceAdmin row scoped to the given company and service
     * admin to obtain the content id. Both paths only accept ACTIVE content, and every miss goes
     * to ValidatorUtil with ERR_CONTENT_NOT_FOUND, so callers get either a content or that status.
     */
    public Content getContentFromIdOrDetailId(String contentId, String contentDetailId,
                                              Long companyId, Long serviceAdminId) {
        Content content = null;
        if (StringUtil.isNotNullAndNotEmpty(contentId)) {
            // The id is trimmed so stray whitespace around a request parameter still finds the
            // row. The detail id on the other path is trimmed the same way.
            content = contentService.getContentByIdAndStatus(contentId.trim(), Constant.Status.ACTIVE.getValue());
        } else {
            ValidatorUtil.notNullAndNotEmpty(contentDetailId, APIStatus.ERR_CONTENT_NOT_FOUND);
            ContentServiceAdmin contentServiceAdmin = contentServiceAdminService.getByDetailIdAndCompanyIdAndServiceAdminId(
                    contentDetailId.trim(), companyId, serviceAdminId);
            ValidatorUtil.notNull(contentServiceAdmin, APIStatus.ERR_CONTENT_NOT_FOUND);
            content = contentService.getContentByIdAndStatus(contentServiceAdmin.getContentId(),
                    Constant.Status.ACTIVE.getValue());
        }
        ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);
        return content;
    }

    /**
     * Builds the set of content group ids the user can reach, both directly and through the user's
     * group. It narrows that set to CONTENT_GROUP groups scoped by this content. It throws the
     * caller-supplied status only when every remaining group is tied to at least one subscription
     * plan and the plan lookup for the user returns nothing. It returns quietly when no group is
     * reachable, when none is plan-linked, or when only some are.
     */
    public void checkSubscriptionPlan(Content content, User user, APIStatus apiStatus) {
        Date nowDate = new Date();
        List<Long> contentGroupIds = new ArrayList<>();
        // The user's group is read unconditionally, because its login type and its contract window
        // decide below whether group-level grants count at all.
        UserGroup userGroup = userGroupService.getById(user.getUserGroupId());
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(
                user.getCompanyId(), user.getServiceAdminId(), user.getId());
        // Individual grants whose contract window excludes the current time are removed. A row
        // with a missing start or end is kept, so it acts as open-ended. For example, a row
        // starting yesterday and ending tomorrow stays, while one that ended yesterday is dropped.
        if (!userAndContentGroups.isEmpty()) {
            //case Individual:
            userAndContentGroups.removeIf(ucg -> ucg.getContractStart() != null && ucg.getContractEnd() != null &&
                    (ucg.getContractStart().getTime() > nowDate.getTime() ||
                            ucg.getContractEnd().getTime() < nowDate.getTime()));
            // distinct() runs on the link objects before mapping, so repeated group ids can
            // survive here. The merge further down removes them.
            contentGroupIds = userAndContentGroups.stream().distinct()
                    .map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
        }
        //case Belonging to a group:
        if (Constant.UserLoginType.NONE.getLevel() == userGroup.getLoginType() ||
                (userGroup.getContractEnd() != null && userGroup.getContractStart() != null &&
                        userGroup.getContractStart().getTime() <= nowDate.getTime() &&
                        userGroup.getContractEnd().getTime() >= nowDate.getTime())) {
            // Group grants count only when the group's login type is NONE or when its own contract
            // window contains now. A group with a missing start or end contributes only through
            // the NONE case, unlike individual rows, which keep missing bounds. The group's link
            // rows are then filtered by their own windows with the same rule as individual rows.
            List<UserGroupAndContentGroup> userGroupAndContentGroups =
                    userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(
                            user.getCompanyId(), user.getServiceAdminId(), userGroup.getId());
            if (!userGroupAndContentGroups.isEmpty()) {
                userGroupAndContentGroups.removeIf(ugcg -> ugcg.getContractStart() != null &&
                        ugcg.getContractEnd() != null &&
                        (ugcg.getContractStart().getTime() > nowDate.getTime() ||
                                ugcg.getContractEnd().getTime() < nowDate.getTime()));
                contentGroupIds.addAll(userGroupAndContentGroups.stream()
                        .map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
            }
        }
        // Merges the individual and group ids without repeats. For example, [5, 7] plus [7, 9]
        // becomes [5, 7, 9].
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        if (!contentGroupIds.isEmpty()) {
            // Narrows the reachable ids to groups of type CONTENT_GROUP, scoped by the content's
            // company, the user's service admin and the content's id. Only these groups take part
            // in the plan check.
            List<ContentGroup> contentGroups = contentGroupService.getAllContentGroup(content.getCompanyId(),
                    user.getServiceAdminId(), contentGroupIds,
                    Constant.TypeContentGroup.CONTENT_GROUP.getValue(), content.getId());
            List<Long> contentGroupIdList = contentGroups.stream().map(ContentGroup::getId)
                    .distinct().collect(Collectors.toList());
            List<SubscriptionPlanAndContentGroup> subscriptionContentGroups =
                    subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(
                            content.getCompanyId(), user.getServiceAdminId(), contentGroupIdList);
            if (!subscriptionContentGroups.isEmpty()) {
                // cGIds holds the distinct group ids that have at least one plan link. Because the
                // links were queried with contentGroupIdList, it is always a subset of that list.
                List<Long> cGIds = subscriptionContentGroups.stream()
                        .map(SubscriptionPlanAndContentGroup::getContentGroupId)
                        .distinct().collect(Collectors.toList());
                // Equal sizes mean every relevant group is plan-linked. For example, groups [5, 9]
                // with links only for 5 give sizes 1 and 2, so the check is skipped and access is
                // allowed.
                if (!subscriptionContentGroups.isEmpty() && cGIds.size() == contentGroupIdList.size()) {
                    List<String> subscriptionPlanIds = subscriptionContentGroups.stream().map(SubscriptionPlanAndContentGroup::getSubscriptionPlanId)
                            .distinct().collect(Collectors.toList());
                    // The current time converted with DateUtil.convertToUTC is handed to the
                    // expiry filter of the user-plan lookup. That lookup is also limited to the
                    // user, company, service admin and the plan ids collected above.
                    Date expiredDate = DateUtil.convertToUTC(new Date());
                    List<UserAndSubscriptionPlan> userSubscriptionPlans =
                            userAndSubscriptionPlanService
                                    .getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(
                                            content.getCompanyId(), user.getServiceAdminId(),
                                            user.getId(), subscriptionPlanIds, expiredDate);
                    // The status comes from the caller, so each entry point chooses which error a
                    // missing subscription produces.
                    if (userSubscriptionPlans.isEmpty()) {
                        throw new ApplicationException(apiStatus);
                    }
                }
            }
        }
    }

    /**
     * Translates CSV header names into property names position by position. The result has the
     * same length as the input, and an unrecognised header leaves null in its slot. For example,
     * ["title", "viewable", "foo"] becomes ["title", "isView", null]. A null header throws
     * NullPointerException, as any switch on a null String does.
     */
    public String[] getMappingCSV(String[] contentKeys) {
        String[] mapping = new String[contentKeys.length];
        for (int s = 0; s < contentKeys.length; s++) {
            String contentKey = contentKeys[s];
            // Matching is exact and case-sensitive, so a header with extra spaces or different
            // case falls through to the null slot.
            switch (contentKey) {
                case "contents_id":
                    mapping[s] = "contentsId";
                    break;
                case "author":
                    mapping[s] = "author";
                    break;
                case "title":
                    mapping[s] = "title";
                    break;
                case "keywords":
                    mapping[s] = "keywords";
                    break;
                case "toc":
                    mapping[s] = "toc";
                    break;
                case "distributor_name":
                    mapping[s] = "distributorName";
                    break;
                case "description":
                    mapping[s] = "description";
                    break;
                case "param_1":
                    mapping[s] = "param1";
                    break;
                case "param_2":
                    mapping[s] = "param2";
                    break;
                case "param_3":
                    mapping[s] = "param3";
                    break;
                case "param_4":
                    mapping[s] = "param4";
                    break;
                case "param_5":
                    mapping[s] = "param5";
                    break;
                case "printable":
                    mapping[s] = "printable";
                    break;
                case "viewable":
                    mapping[s] = "isView";
                    break;
                case "service_id_ref":
                    mapping[s] = "serviceIdRef";
                    break;
                case "content_id_app":
                    mapping[s] = "contentIdApp";
                    break;
                case "content_group_ref_code":
                    mapping[s] = "contentGroupRefCode";
                    break;
                case "is_enable_watermarks":
                    mapping[s] = "isEnableWatermarks";
                    break;
                // The header must include the format text in parentheses exactly as written. A
                // bare "publish_date" is not recognised.
                case "publish_date(MM/DD/YYYY HH:mm:ss)":
                    mapping[s] = "publishDate";
                    break;
            }
        }
        // The returned array is index-aligned with contentKeys, so callers can read column s of a
        // row and bind it to mapping[s], skipping nulls.
        return mapping;
    }

    /**
     * The flow has several stages. It resolves the tenant and the optional user and loads the
     * requested search boxes. It chooses the content groups to search from an explicit id, from
     * content-group search boxes, or from all visible groups. An optional special group narrows
     * the search to explicit content ids. It then builds either an all-fields query or a per-field
     * query, calls the external API, and rebuilds the results in API order with favorite, free or
     * registered, group and type flags. Paging fields are set only when the API returns a
     * response.
     */
    public PagingResponse contentSearch(List<ContentSearchRequest> searchRequests, String domain, String path,
                                        Long contentGroupId, int page, int size, boolean isAsc, int sortBy, AuthUser authUser, boolean isMobileApp) {
        PagingResponse pagingResponse = new PagingResponse();
        List<BeContentInfoSearch> beContentInfoSearches = new ArrayList<>();
        // With no requests, the response carries an empty list and leaves every paging field
        // unset.
        if (searchRequests.isEmpty()) {
            pagingResponse.setContent(beContentInfoSearches);
            return pagingResponse;
        }
        List<String> searchKeys = new ArrayList<>();

        Company company = null;
        ServiceAdmin serviceAdmin = null;
        // Company and service admin scope every lookup below, so each search box, group, user and
        // content must belong to this pair.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();
        User user = null;
        // End users are loaded by their own id and must be ACTIVE. For any other role, the
        // caller's id is passed to getByUserGroupIdAndCompanyIdAndServiceAdminId within this
        // tenant. In both cases a miss goes to the validator with ERR_USER_NOT_FOUND. Anonymous
        // callers keep user null.
        if (authUser != null) {
            if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
                user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            } else {
                user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), company.getId(),
                        serviceAdmin.getId());
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            }
        }
        // Search box ids are de-duplicated and loaded for this tenant, and at least one box must
        // be found. Requests whose box is missing are skipped later through the null checks on the
        // map lookup.
        List<Long> ids = searchRequests.stream().map(ContentSearchRequest::getSearchBoxId)
                .distinct().collect(Collectors.toList());
        List<SearchBox> searchBoxList = searchBoxService
                .getAllByIdInAndCompanyIdAndServiceAdminId(
                        ids, company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNullAndNotEmpty(searchBoxList, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);
        // The map lets every later pass find a request's box by id in constant time. Box ids are
        // expected to be unique, because Collectors.toMap throws IllegalStateException on a
        // repeated key.
        Map<Long, SearchBox> searchBoxMapById = searchBoxList.stream().collect(Collectors.toMap(SearchBox::getId,
                Function.identity()));

        // These are the groups this caller may see. They serve as the candidates for name and id
        // matching and as the default scope when no group filter is given.
        List<ContentGroup> validContentGroups = contentAndContentGroupHelper.getContentGroupList(company, serviceAdmin.getId(), authUser);
        boolean isExistContentGroupSearchBox = false;
        List<ContentGroup> contentGroups = new ArrayList<>();
        ContentGroup specialContentGroup = null;
        // An explicit group id must exist in this tenant. It is searched only when its type is
        // CONTENT_GROUP. Any other type leaves contentGroups empty, which yields an empty page at
        // the external group id check. Search boxes are not inspected on this branch, so no
        // special group can be set.
        if (contentGroupId != null) {
            ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId,
                    company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType()) {
                contentGroups.add(contentGroup);
            }
        } else {
            // These collect the group filters from all content-group boxes: chosen ids, lowercased
            // partial names and lowercased exact names. A group matching any of them is searched.
            Set<Long> contentGroupSearch = new HashSet<>();
            Set<String> namePartialSearch = new HashSet<>();
            Set<String> nameExactSearch = new HashSet<>();

            for (ContentSearchRequest contentSearchRequest : searchRequests) {
                SearchBox searchBox = searchBoxMapById.get(contentSearchRequest.getSearchBoxId());
                // Only COMMON_SEARCH boxes with a non-empty field list are examined here. Other
                // boxes still take part in building the query later.
                if (searchBox != null && searchBox.getType() == Constant.SearchBoxType.COMMON_SEARCH.getValue()
                        && StringUtil.isNotNullAndNotEmpty(searchBox.getSearchFields())) {
                    // searchFields is a comma-separated list of integers such as "1,3".
                    // Integer.parseInt rejects surrounding spaces, so "1, 3" throws
                    // NumberFormatException.
                    List<Integer> searchFieldList = Arrays.stream(searchBox.getSearchFields().split(","))
                            .map(Integer::parseInt).distinct().collect(Collectors.toList());
                    // a content group search box is never checked as a special content group box
                    if (searchFieldList.contains(Constant.SearchField.CONTENT_GROUP.getValue())) {
                        isExistContentGroupSearchBox = true;
                        // The operation decides which part of the request is read. Choice
                        // operations use the id list, and the match operations use the trimmed,
                        // lowercased text value. Each case continues to the next request, so a box
                        // with the CONTENT_GROUP field is not checked again below.
                        switch (Constant.Operation.getEnum(searchBox.getOperation())) {
                            case SINGLE_CHOICE:
                            case MULTIPART_CHOICE:
                                if (CollectionUtil.isNotNullAndNotEmpty(contentSearchRequest.getContentGroupIdList())) {
                                    contentGroupSearch.addAll(contentSearchRequest.getContentGroupIdList());
                                }
                                continue;
                            case PARTIAL_MATCH:
                                if (contentSearchRequest.getValue() != null && !contentSearchRequest.getValue().trim().isEmpty()) {
                                    namePartialSearch.add(contentSearchRequest.getValue().trim().toLowerCase());
                                }
                                continue;
                            case EXACT_MATCH:
                                if (contentSearchRequest.getValue() != null && !contentSearchRequest.getValue().trim().isEmpty()) {
                                    nameExactSearch.add(contentSearchRequest.getValue().trim().toLowerCase());
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    // A special-group box must use SINGLE_CHOICE and carry ids, and only the first
                    // id is used. If several requests qualify, each one overwrites
                    // specialContentGroup, so the last qualifying request decides.
                    if (searchFieldList.contains(Constant.SearchField.SPECIAL_CONTENT_GROUP.getValue())
                            && Constant.Operation.getEnum(searchBox.getOperation())
                            .equals(Constant.Operation.SINGLE_CHOICE) && CollectionUtil.isNotNullAndNotEmpty(contentSearchRequest.getContentGroupIdList())) {
                        // The id must exist in this tenant. A missing group goes to the validator
                        // with ERR_CONTENT_GROUP_NOT_FOUND before its type is inspected.
                        Long specialContentGroupId = contentSearchRequest.getContentGroupIdList().get(0);
                        specialContentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(
                                specialContentGroupId, company.getId(), serviceAdmin.getId());
                        ValidatorUtil.notNull(specialContentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                        // An ordinary CONTENT_GROUP is discarded as a special group. FAVORITES and
                        // RECENTLY_READ are discarded for anonymous callers because those lists
                        // are per user. Any other special type is kept.
                        Constant.TypeContentGroup contentGroupType = Constant.TypeContentGroup.getEnum(specialContentGroup.getType());
                        if (contentGroupType == Constant.TypeContentGroup.CONTENT_GROUP) {
                            specialContentGroup = null;
                        } else if (authUser == null && (contentGroupType ==
                                Constant.TypeContentGroup.FAVORITES || contentGroupType == Constant.TypeContentGroup.RECENTLY_READ)) {
                            specialContentGroup = null;
                        }
                    }
                }
            }
            // Each visible group is tested against the id set, then the exact names, then the
            // partial names. Because of the else-if chain and the break, a group is added at most
            // once. For example, the partial value "news" adds a group named "Daily News". When a
            // content-group box exists but every request value is blank, no group matches and the
            // search ends with an empty page.
            if (isExistContentGroupSearchBox) {
                for (ContentGroup contentGroup : validContentGroups) {
                    if (!contentGroupSearch.isEmpty() && contentGroupSearch.contains(contentGroup.getId())) {
                        contentGroups.add(contentGroup);
                    } else if (!nameExactSearch.isEmpty() && nameExactSearch.contains(contentGroup.getName().trim().toLowerCase())) {
                        contentGroups.add(contentGroup);
                    } else if (!namePartialSearch.isEmpty()) {
                        for (String name : namePartialSearch) {
                            if (contentGroup.getName().trim().toLowerCase().contains(name)) {
                                contentGroups.add(contentGroup);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Without an explicit group and without any content-group box, every visible group is
        // searched.
        if (!isExistContentGroupSearchBox && contentGroupId == null) {
            contentGroups = validContentGroups;
        }
        String beContentIDs = null;
        // With a special group, the search is limited to that group's content. The content ids are
        // later sent to the API instead of the group ids.
        if (specialContentGroup != null) {
            // The user id is passed when known and null for anonymous callers, together with the
            // special group's type, so per-user lists such as favorites resolve to this user's
            // rows.
            List<ContentAndContentGroup> contentAndContentGroups
                    = contentAndContentGroupService.getByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(
                    company.getId(),
                    serviceAdmin.getId(),
                    user != null ? user.getId() : null,
                    specialContentGroup.getId(),
                    specialContentGroup.getType());
            // When groups were selected as well, the special group's contents are intersected with
            // them. Links are re-queried for those content ids within the selected group ids, so
            // only contents present in both survive.
            if (!contentAndContentGroups.isEmpty()) {
                if (!contentGroups.isEmpty()) {
                    List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());
                    List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId)
                            .distinct().collect(Collectors.toList());
                    // The re-query replaces the list, so an empty intersection falls through to
                    // the empty-page return below.
                    contentAndContentGroups
                            = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(
                            company.getId(), serviceAdmin.getId(), contentIds, contentGroupIds);
                }
            }
            if (!contentAndContentGroups.isEmpty()) {
                List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId)
                        .distinct().collect(Collectors.toList());
                List<Content> contents = contentService.getAllByCompanyIdAndIdIn(company.getId(), contentIds);
                // Keeps contents with no publish date or with a publish date not after the current
                // UTC time. Their external ids are joined with commas and without repeats, for
                // example "b12,b40".
                beContentIDs = contents.stream().filter(content -> (content.getPublishDate() == null ||
                        !content.getPublishDate().after(DateUtil.getUTCNow())))
                        .map(Content::getBeContentsId).distinct().collect(Collectors.joining(","));
                // An empty join becomes null, so a special group with nothing published yields an
                // empty page rather than an unrestricted search.
                beContentIDs = beContentIDs.isEmpty() ? null : beContentIDs;
            }
            if (beContentIDs == null) {
                pagingResponse.setContent(beContentInfoSearches);
                return pagingResponse;
            }
        }

        log.info("content group name: " + contentGroups.stream().map(ContentGroup::getName).collect(Collectors.joining(",")));

        // External group ids drive the API call, and local ids drive the link and plan lookups
        // below. If no group remains, the response is an empty list with paging unset.
        List<String> beContentGroupIds = contentGroups.stream().map(ContentGroup::getBeContentGroupId).distinct().collect(Collectors.toList());
        List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
        if (beContentGroupIds.isEmpty()) {
            pagingResponse.setContent(beContentInfoSearches);
            return pagingResponse;
        }


        // Each external id is trimmed before joining, so [" 12", "34 "] becomes "12,34".
        String beContentGroupIdsString = beContentGroupIds.stream()
                .map(String::trim)
                .collect(Collectors.joining(","));

        Map<String, String> values = new HashMap<>();
        BeContentPaging beContentResponse = null;
        boolean isSearchAllParams = false;
        // All-fields mode applies only when there is exactly one request. Its box fields, with
        // CONTENT_GROUP removed, must number one less than the count of SearchField constants. For
        // example, with eight constants the box needs seven non-group fields.
        if (searchRequests.size() == 1) {
            ContentSearchRequest contentSearchRequest = searchRequests.get(0);
            SearchBox searchBox = searchBoxMapById.get(contentSearchRequest.getSearchBoxId());

            if (searchBox != null) {
                List<Integer> searchFieldInt = Arrays.stream(searchBox.getSearchFields()
                        .split(",")).map(Integer::parseInt).collect(Collectors.toList());
                searchFieldInt.removeIf(searchField -> searchField == Constant.SearchField.CONTENT_GROUP.getValue());
                // The count is compared rather than the members, so the box's field list decides
                // the mode by its size alone once CONTENT_GROUP ids are removed.
                if (searchFieldInt.size() == (Constant.SearchField.values().length - 1)) {
                    isSearchAllParams = true;
                }
            }
        }
        // The page number is 1-based, and the offset is the number of rows skipped. For example,
        // page 3 with size 20 gives from 40.
        int from = (page - 1) * size;
        // sortBy is an index into BeSortBy, and the API receives that constant's name as the sort
        // field.
        String sortField = Constant.BeSortBy.getEnum(sortBy).getName();
        // The company's owner id is stored as text and must be numeric. Otherwise parseInt throws
        // NumberFormatException before any API call.
        int ownerId = Integer.parseInt(company.getOwnerId());
        log.info(beContentGroupIdsString + " beContentGroupIdsString");
        // In all-fields mode, the single non-blank value is sent as a JSON object whose only
        // property is "all". A blank value makes no call, so beContentResponse stays null and the
        // page comes back empty with paging unset.
        if (isSearchAllParams) {
            ContentSearchRequest contentSearchRequest = searchRequests.get(0);
            // The value is trimmed, passed through StringUtil.replaceValue and then through
            // StringUtil.toHalfNumber. The per-field default branch applies these two in the
            // reverse order.
            if (contentSearchRequest.getValue() != null && !contentSearchRequest.getValue().trim().isEmpty()) {
                String value = StringUtil.toHalfNumber(StringUtil.replaceValue(contentSearchRequest.getValue().trim()));
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("all", value);
                // The target is the special-group content ids when present and the group id list
                // otherwise. The numeric argument after the offset switches between 3 and 4 in
                // step with that choice. The final flag is true here and false in the per-field
                // call.
                beContentResponse = apiService.getContentInfoSearch(company.getApiKey(),
                        company.getBeWebsiteHost(), ownerId,
                        beContentIDs != null ? beContentIDs : beContentGroupIdsString,
                        50, size, from, (beContentIDs != null ? 3 : 4),
                        jsonObject.toString(), null, isAsc, sortField, false, true);
                searchKeys.add(contentSearchRequest.getValue());
            }
        } else {
            // Per-field mode builds one map entry per request. Each key holds the box's external
            // field names and each value holds the converted search value.
            for (ContentSearchRequest contentSearchRequest : searchRequests) {
                SearchBox searchBox = searchBoxMapById.get(contentSearchRequest.getSearchBoxId());
                if (searchBox != null) {
                    List<Integer> searchFieldInt = Arrays.stream(searchBox.getSearchFields()
                            .split(",")).map(Integer::parseInt).collect(Collectors.toList());
                    searchFieldInt.removeIf(searchField -> searchField == Constant.SearchField.CONTENT_GROUP.getValue());
                    // Boxes whose only field is CONTENT_GROUP were handled as group filters and
                    // add nothing to the query. A null value is skipped a few lines later.
                    if (searchFieldInt.isEmpty()) continue;

                    // The operation picks the value conversion. Range operations rewrite dates,
                    // and every other operation sends the text as is after normalisation.
                    Constant.Operation operation = Constant.Operation.getEnum(searchBox.getOperation());
                    StringBuilder valueSearch = new StringBuilder();
                    StringBuilder keySearch = new StringBuilder();
                    if (contentSearchRequest.getValue() == null) continue;
                    SimpleDateFormat dateFormatClient = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat dateFormatBE = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat monthFormatBE = new SimpleDateFormat("yyyyMM");
                    SimpleDateFormat yearFormatBE = new SimpleDateFormat("yyyy");
                    // Range values must be two comma-separated yyyy/MM/dd parts. The split runs
                    // for every operation, but only the range cases use it.
                    String[] dateStrArr = contentSearchRequest.getValue().split(",");
                    // The three range cases differ only in the output pattern. A value of two
                    // yyyy/MM/dd parts becomes "[yyyyMMdd TO yyyyMMdd]" for RANGE_DATE, "[yyyyMM
                    // TO yyyyMM]" for RANGE_MONTH and "[yyyy TO yyyy]" for RANGE_YEAR.
                    switch (operation) {
                        case RANGE_DATE:
                            // Any part count other than exactly two, including a single date,
                            // throws ERR_DATE_RANGE before any parsing.
                            if (dateStrArr.length != 2) throw new ApplicationException(APIStatus.ERR_DATE_RANGE);
                            valueSearch = valueSearchAndValidateDateAnd(valueSearch, dateStrArr, dateFormatBE, dateFormatClient);
                            new SimpleDateFormat("MM/dd/yyyy");
                            break;
                        case RANGE_MONTH:
                            if (dateStrArr.length != 2) throw new ApplicationException(APIStatus.ERR_DATE_RANGE);
                            valueSearch = valueSearchAndValidateDateAnd(valueSearch, dateStrArr, monthFormatBE, dateFormatClient);
                            new SimpleDateFormat("MM/yyyy");
                            break;
                        case RANGE_YEAR:
                            if (dateStrArr.length != 2) throw new ApplicationException(APIStatus.ERR_DATE_RANGE);
                            valueSearch = valueSearchAndValidateDateAnd(valueSearch, dateStrArr, yearFormatBE, dateFormatClient);
                            new SimpleDateFormat("yyyy");
                            break;
                        default:
                            // Text values are trimmed, converted with toHalfNumber and then passed
                            // through replaceValue. This is the reverse of the order used in
                            // all-fields mode.
                            String value = StringUtil.toHalfNumber(contentSearchRequest.getValue().trim());
                            valueSearch = new StringBuilder(StringUtil.replaceValue(value));
                            break;
                    }
                    searchKeys.add(keySearch.toString());
                    // Only non-blank values enter the query. Two boxes with the same field list
                    // share one key, so the later request's value overwrites the earlier one in
                    // the HashMap.
                    if (contentSearchRequest.getValue() != null && !contentSearchRequest.getValue().trim()
                            .isEmpty()) {
                        List<String> BeFields = new ArrayList<>();
                        for (Integer field : searchFieldInt) {
                            BeFields.add(Constant.SearchField.getEnum(field).getBeField());
                        }
                        String BeField = BeFields.stream().map(String::valueOf).collect(Collectors.joining(","));
                        // Key and value are each wrapped in double quotes. For example, fields
                        // title and author with value abc give the key "\"title,author\"" and the
                        // value "\"abc\"".
                        values.put("\"" + BeField + "\"", "\"" + valueSearch.toString() + "\"");
                    }
                }
            }
            String query;
            try {
                // the map renders as {key=value}; the encoded '=' is turned into ':'
                query = URLEncoder
                        .encode(!values.isEmpty() ? values.toString() : "{}", StandardCharsets.UTF_8.name());
                // URLEncoder produces form encoding, where a space becomes '+'. This turns those
                // into %20, including the space HashMap.toString puts after each comma between
                // entries. An '=' typed inside a search value is encoded as %3D too, so the next
                // line turns it into ':' as well.
                query = query.replaceAll("\\+", "%20");
                query = query.replaceAll("%3D", "%3A");
            } catch (UnsupportedEncodingException e) {
                throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
            }
            // An empty map is sent as the encoded "{}", so a per-field request with no usable
            // values still queries the chosen groups or contents without a field filter.
            beContentResponse = apiService.getContentInfoSearch(company.getApiKey(),
                    company.getBeWebsiteHost(), ownerId,
                    beContentIDs != null ? beContentIDs : beContentGroupIdsString,
                    50, size, from, (beContentIDs != null ? 3 : 4),
                    query, null, isAsc, sortField, false, false);
        }
        if (beContentResponse != null) {
            // The API's result order is the ranking shown to the user, so its external ids are
            // kept in order and used to reorder the local rows.
            List<String> beContentIds = beContentResponse.getBeContentInfoSearches().stream()
                    .map(BeContentInfoSearch::getBeContentsId).collect(Collectors.toList());

            log.info(Arrays.toString(beContentIds.toArray()));

            // Local rows are matched by external id within this company. For the mobile app, rows
            // without an app content id are dropped and never appear in the results.
            List<Content> contentListNoSort = contentService.getContentByCompanyIdAndBeContentIds(company.getId(), beContentIds);
            if (isMobileApp) {
                contentListNoSort.removeIf(content -> StringUtil.isNullOrEmpty(content.getContentIdApp()));
            }
            List<Content> contents = new ArrayList<>();
            if (!contentListNoSort.isEmpty()) {
                // Local rows must have distinct external ids, because Collectors.toMap throws
                // IllegalStateException on a repeated key.
                Map<String, Content> contentMap = contentListNoSort.stream().collect(Collectors.toMap(
                        Content::getBeContentsId,
                        Function.identity()));
                // Walking the API ids restores the API ranking. Ids with no local row, or removed
                // for the mobile app, are skipped.
                beContentIds.forEach(contentId -> {
                    if (contentMap.containsKey(contentId)) {
                        contents.add(contentMap.get(contentId));
                    }
                });
            }

            //with user logged in
            List<ContentAndContentGroup> contentAndContentGroupList = new ArrayList<>();
            // For a resolved user, the FAVORITES group of this tenant is loaded along with the
            // user's links to it. These decide isFavorite for each result.
            if (user != null) {
                ContentGroup contentGroupFavorite = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(
                        company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.FAVORITES.getValue());
                contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(
                        company.getId(), serviceAdmin.getId(), user.getId(), contentGroupFavorite.getId());
            }
            // isFavorite stays null for anonymous callers. For signed-in callers it is reset to
            // false for each content and set to true on a matching favorite link.
            Boolean isFavorite = null;

            //handle free except contentGroup subscription
            List<ContentAndContentGroup> contentAndContentGroupAll = new ArrayList<>();
            Map<String, List<ContentAndContentGroup>> contentAndContentGroupAllMap = new HashMap<>();
            // Links are limited to the contents on this page and the searched groups, then grouped
            // by content id. getStateAndContentGroupForContent reads each content's links from
            // this map.
            List<String> allContentIds = contents.stream().map(Content::getId).distinct().collect(Collectors.toList());
            if (!allContentIds.isEmpty()) {
                contentAndContentGroupAll
                        = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(
                        company.getId(), serviceAdmin.getId(), allContentIds, contentGroupIds);
                contentAndContentGroupAllMap = contentAndContentGroupAll.stream()
                        .collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
            }
            // A searched group with any plan link is treated as paid. Groups absent from this list
            // count as free.
            List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroupToCheckFree = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentGroupIds);
            List<Long> contentGroupIdsCheckFree = subscriptionPlanAndContentGroupToCheckFree.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
            List<SubscriptionContentGroup> subscriptionPlanAndContentGroupToCheckRegister;
            List<Long> contentGroupIdsCheckRegister = new ArrayList<>();
            // Registered groups are those linked to any plan that appears in the user's plan rows.
            // Without a user or without plan rows the list stays empty, so nothing counts as
            // registered.
            if (user != null) {
                List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                if (!userAndSubscriptionPlanList.isEmpty()) {
                    List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                    subscriptionPlanAndContentGroupToCheckRegister = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                    contentGroupIdsCheckRegister = subscriptionPlanAndContentGroupToCheckRegister.stream().map(SubscriptionContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                }
            }

            // The RECOMMEND, NEW_CONTENT and MOST_POPULAR groups must all exist for this tenant,
            // even when the page has no contents. They are passed to getTypeContent for each
            // result.
            ContentGroup contentGroupRecommend = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
            ValidatorUtil.notNull(contentGroupRecommend, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            ContentGroup contentGroupNew = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
            ValidatorUtil.notNull(contentGroupNew, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            ContentGroup contentGroupMostPopular = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
            ValidatorUtil.notNull(contentGroupMostPopular, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

            for (Content content : contents) {

                // Decides for this content which group to show and whether it is free, or
                // registered or not, using the lists prepared above.
                ContentResponse contentResponse = getStateAndContentGroupForContent(content, contentGroups, user, contentAndContentGroupAll, contentAndContentGroupAllMap, contentGroupIdsCheckFree, contentGroupIdsCheckRegister);

                if (authUser != null) {
                    isFavorite = false;
                    if (!contentAndContentGroupList.isEmpty()) {
                        for (ContentAndContentGroup contentAndContentGroup : contentAndContentGroupList) {
                            if (content.getId().equals(contentAndContentGroup.getContentId())) {
                                isFavorite = true;
                                break;
                            }
                        }
                    }
                }
                // Each local content is paired with its API row by external id. Text fields come
                // from the API row, while the local id, printable flag and view flag come from the
                // local content.
                for (BeContentInfoSearch beContentInfoSearch : beContentResponse.getBeContentInfoSearches()) {
                    if (content.getBeContentsId().equals(beContentInfoSearch.getBeContentsId())) {
                        BeContentInfoSearch singleBeContent = new BeContentInfoSearch();
                        singleBeContent.setIsFavorite(isFavorite);
                        singleBeContent.setId(content.getId());
                        singleBeContent.setDistributorName(beContentInfoSearch.getDistributorName());
                        singleBeContent.setDescription(beContentInfoSearch.getDescription());
                        singleBeContent.setAuthor(beContentInfoSearch.getAuthor());
                        singleBeContent.setBeContentsId(content.getBeContentsId());
                        singleBeContent.setTitle(beContentInfoSearch.getTitle());
                        singleBeContent.setToc(beContentInfoSearch.getToc());
                        singleBeContent.setParam1(beContentInfoSearch.getParam1());
                        singleBeContent.setParam2(beContentInfoSearch.getParam2());
                        singleBeContent.setParam3(beContentInfoSearch.getParam3());
                        singleBeContent.setParam4(beContentInfoSearch.getParam4());
                        singleBeContent.setParam5(beContentInfoSearch.getParam5());
                        singleBeContent.setPrintableContent(content.getPrintableContent());
                        singleBeContent.setKeywords(beContentInfoSearch.getKeywords());
                        singleBeContent.setView(content.isView());
                        // getStateAndContentGroupForContent sets exactly one of the two flags. A
                        // free content ends with isFree true and isRegistered null, and a paid one
                        // ends with isRegistered true or false and isFree null.
                        if (contentResponse.getIsFree() != null && contentResponse.getIsFree()) {
                            singleBeContent.setIsFree(true);
                            singleBeContent.setIsRegistered(null);
                        }
                        if (contentResponse.getIsRegistered() != null) {
                            singleBeContent.setIsRegistered(contentResponse.getIsRegistered());
                            singleBeContent.setIsFree(null);
                        }
                        // The state method returns a one-element group list, and that group is the
                        // one shown with the result.
                        singleBeContent.setContentGroupResponse(new ContentGroupResponse(contentResponse.getContentGroups().get(0)));
                        // The type is looked up by the local content id against the three special
                        // groups loaded above.
                        Integer type = contentAndContentGroupHelper.getTypeContent(contentResponse.getId(), contentGroupRecommend, contentGroupMostPopular, contentGroupNew);
                        singleBeContent.setType(type);
                        beContentInfoSearches.add(singleBeContent);

                    }
                }
            }
            // This is ceiling division. For example, a total of 45 with size 20 gives 2 + 1 = 3
            // pages. A size of 0 throws ArithmeticException.
            int pageSize = beContentResponse.getTotal() / size + (beContentResponse.getTotal() % size > 0 ? 1 : 0);
            pagingResponse.setTotalPages(pageSize);
            pagingResponse.setPageNumber(page - 1);
            // Page numbers are returned 0-based. With a special group, the total is the number of
            // matched local contents on this page. Otherwise it is the API total.
            pagingResponse.setTotalElements(specialContentGroup != null ? contents.size() : beContentResponse.getTotal());
            pagingResponse.setPageSize(size);
        }
        pagingResponse.setContent(beContentInfoSearches);
        return pagingResponse;
    }

    /**
     * get state content for content
     */
    public ContentResponse getStateAndContentGroupForContent(Content content,
                                                             List<ContentGroup> contentGroups,
                                                             User user,
                                                             List<ContentAndContentGroup> contentAndContentGroupAll,
                                                             Map<String, List<ContentAndContentGroup>> contentAndContentGroupAllMap,
                                                             List<Long> contentGroupIdsCheckFree, List<Long> contentGroupIdsCheckRegister) {
        // Picks one group and one flag for the content from the searched groups that contain it,
        // in the order of contentGroups. The first containing group without a plan link makes the
        // content free. Otherwise, for a user, the first containing group covered by the user's
        // plans makes it registered. Otherwise it is not registered and the first containing group
        // is shown. For example, with containing groups [A paid, B free], B is returned with
        // isFree true.
        ContentResponse contentResponse = new ContentResponse(content);
        contentResponse.setIsFree(null);
        contentResponse.setIsRegistered(null);
        // The content must have at least one link in the map within the searched groups. The
        // stream below and the get(0) calls both depend on a non-null, non-empty list.
        List<ContentAndContentGroup> contentAndContentGroupOfContent = contentAndContentGroupAllMap.get(content.getId());
        List<Long> contentGroupIdsContainThisContent = contentAndContentGroupOfContent.stream()
                .map(ContentAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
        List<ContentGroup> contentGroupContainThisContent = contentGroups.stream()
                .filter(contentGroup -> contentGroupIdsContainThisContent.contains(contentGroup.getId())).collect(Collectors.toList());
        // A group counts as free when it has no plan link at all, so the plan lists from the
        // caller must cover every searched group.
        ContentGroup contentGroupFreeContainThisContent = contentGroupContainThisContent.stream()
                .filter(contentGroup -> !contentGroupIdsCheckFree.contains(contentGroup.getId()))
                .findFirst().orElse(null);
        if (contentGroupFreeContainThisContent != null) {
            contentResponse.setIsFree(true);
            contentResponse.setContentGroups(Arrays.asList(contentGroupFreeContainThisContent));
            return contentResponse;
        } else {
            // Registered state applies only to a known user. Anonymous callers always get
            // isRegistered false with the first containing group.
            if (user != null) {
                ContentGroup contentGroupRegisteredContainContent = contentGroupContainThisContent.stream()
                        .filter(contentGroup -> contentGroupIdsCheckRegister.contains(contentGroup.getId()))
                        .findFirst().orElse(null);
                if (contentGroupRegisteredContainContent != null) {
                    contentResponse.setIsRegistered(true);
                    contentResponse.setContentGroups(Arrays.asList(contentGroupRegisteredContainContent));
                } else {
                    contentResponse.setIsRegistered(false);
                    contentResponse.setContentGroups(Arrays.asList(contentGroupContainThisContent.get(0)));
                }
            } else {
                contentResponse.setIsRegistered(false);
                contentResponse.setContentGroups(Arrays.asList(contentGroupContainThisContent.get(0)));
            }
        }
        return contentResponse;
    }

    public Content getAndUpdateContent(Company company, Content content) {
        // The content is refreshed only when the company has an API key and the content has a
        // non-empty external id. Otherwise the same instance is returned unchanged and nothing is
        // saved.
        if (company.getApiKey() != null && content.getBeContentsId() != null && !content.getBeContentsId().isEmpty()) {
            //get content in BE
            BeContentDetail beContentDetail = apiService.getContentDetail(company.getApiKey(), content.getBeContentsId(), 1);
            if (beContentDetail == null) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
            }
            // A content deleted remotely is marked INACTIVE and saved locally before
            // ERR_CONTENT_NOT_FOUND is thrown. Later lookups that require ACTIVE status then skip
            // it.
            if (beContentDetail.getDeleteFlag()) {
                //mark deleted for the content
                content.setStatus(Constant.Status.INACTIVE.getValue());
                contentService.saveAndUpdate(content);
                throw new ApplicationException(APIStatus.ERR_CONTENT_NOT_FOUND);
            }
            // The descriptive fields are copied from the remote detail, while status, publish date
            // and flags stay as stored. The saved instance from saveAndUpdate is returned.
            content.setDistributorName(beContentDetail.getDistributorName());
            content.setAuthor(beContentDetail.getAuthor());
            content.setTitle(beContentDetail.getTitle());
            content.setToc(beContentDetail.getToc());
            content.setDescription(beContentDetail.getDescription());
            content.setKeywords(beContentDetail.getKeywords());
            content.setParam1(beContentDetail.getParam1());
            content.setParam2(beContentDetail.getParam2());
            content.setParam3(beContentDetail.getParam3());
            content.setParam4(beContentDetail.getParam4());
            content.setParam5(beContentDetail.getParam5());
            content = contentService.saveAndUpdate(content);
        }
        return content;
    }

    /**
     * Runs a single free-text search over either one explicit group or every visible group. It
     * uses no search boxes and no special groups. Results are rebuilt in API order with the same
     * favorite, free or registered, group and type labelling as contentSearch. An empty group list
     * returns an empty page with paging unset.
     */
    public PagingResponse contentFullTextSearch(String domain, String path,
                                                Long contentGroupId, String searchKey, int page, int size,
                                                AuthUser authUser, int sortBy, boolean isAsc, boolean isMobileApp) {
        String keyWords = searchKey;
        PagingResponse pagingResponse = new PagingResponse();
        List<FullTextSearchResponse> fullTextSearchResponseList = new ArrayList<>();

        Company company = null;
        ServiceAdmin serviceAdmin = null;
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();

        List<ContentGroup> contentGroups = new ArrayList<>();
        // As in contentSearch, an explicit group must exist in the tenant and is searched only
        // when its type is CONTENT_GROUP. Any other type leaves the list empty.
        if (contentGroupId != null) {
            ContentGroup contentGroup = contentGroupService.getByIdAndCompanyIdAndServiceAdminId(contentGroupId,
                    company.getId(), serviceAdmin.getId());
            ValidatorUtil.notNull(contentGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            if (Constant.TypeContentGroup.CONTENT_GROUP.getValue() == contentGroup.getType()) {
                contentGroups.add(contentGroup);
            }
        } else {
            contentGroups = contentAndContentGroupHelper.getContentGroupList(company, serviceAdmin.getId(), authUser);
        }
        List<Long> contentGroupIds = contentGroups.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
        if (!contentGroups.isEmpty()) {

            List<String> beContentGroupIds = contentGroups.stream().map(ContentGroup::getBeContentGroupId).collect(Collectors.toList());
            String beContentGroupIdsString = beContentGroupIds.stream()
                    .map(String::trim)
                    .collect(Collectors.joining(","));
            // The owner id must be numeric, and the offset is computed from the 1-based page. For
            // example, page 2 with size 10 gives from 10.
            int ownerId = Integer.parseInt(company.getOwnerId());
            int from = (page - 1) * size;

            // A null key is passed on as null. Otherwise it goes through replaceValue, with no
            // half-width conversion on this path.
            if (searchKey != null) {
                searchKey = StringUtil.replaceValue(searchKey);
            }
            String sortField = Constant.BeSortBy.getEnum(sortBy).getName();
            log.info("beContentGroupIdsString {}", beContentGroupIdsString);
            // The call always targets the group id string with mode argument 4. Its full-text flag
            // is true, unlike both calls in contentSearch.
            BeContentPaging beContentFullTExtSearchPaging = apiService
                    .getContentInfoSearch(company.getApiKey(), company.getBeWebsiteHost(),
                            ownerId, beContentGroupIdsString, 50, size, from, 4,
                            searchKey, null, isAsc, sortField, true, false);
            List<ContentAndContentGroup> contentAndContentGroupList = new ArrayList<>();
            User user = null;
            // User resolution mirrors contentSearch. The favorites group is looked up with the
            // user's company id and this service admin, and the user's links to it mark favorites.
            if (authUser != null) {
                if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
                    user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
                    ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
                } else {
                    user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), company.getId(),
                            serviceAdmin.getId());
                    ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
                }
                ContentGroup contentGroupFavorite = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(
                        user.getCompanyId(), serviceAdmin.getId(),
                        Constant.TypeContentGroup.FAVORITES.getValue());
                contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(
                        company.getId(), serviceAdmin.getId(), user.getId(), contentGroupFavorite.getId());
            }

            // A null API response leaves the list empty and skips the paging fields. A non-null
            // response sets them even when no local content matches.
            if (beContentFullTExtSearchPaging != null) {
                List<String> contentIds = beContentFullTExtSearchPaging.getBeContentInfoSearches()
                        .stream().map(BeContentInfoSearch::getBeContentsId)
                        .collect(Collectors.toList());
                log.info("contentIds {}", contentIds);

                List<Content> contentListNoSort = contentService.getContentByCompanyIdAndBeContentIds(company.getId(), contentIds);
                if (isMobileApp) {
                    contentListNoSort.removeIf(content -> StringUtil.isNullOrEmpty(content.getContentIdApp()));
                }
                List<Content> contentList = new ArrayList<>();
                if (!contentListNoSort.isEmpty()) {
                    Map<String, Content> contentMap = contentListNoSort.stream().collect(Collectors.toMap(
                            Content::getBeContentsId,
                            Function.identity()));
                    contentIds.forEach(contentId -> {
                        if (contentMap.containsKey(contentId)) {
                            contentList.add(contentMap.get(contentId));
                        }
                    });
                }
                log.info("contentList " + contentIds);
                // Flags and related lookups are computed only when at least one local content
                // matched, and this avoids the plan and special-group queries for empty pages.
                if (!contentList.isEmpty()) {
                    Boolean isFavorite = null;
                    //handle free except contentGroup subscription
                    List<ContentAndContentGroup> contentAndContentGroupAll = new ArrayList<>();
                    Map<String, List<ContentAndContentGroup>> contentAndContentGroupAllMap = new HashMap<>();
                    List<String> allContentIds = contentList.stream().map(Content::getId).distinct().collect(Collectors.toList());
                    if (!allContentIds.isEmpty()) {
                        contentAndContentGroupAll
                                = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(
                                company.getId(), serviceAdmin.getId(), allContentIds, contentGroupIds);
                        contentAndContentGroupAllMap = contentAndContentGroupAll.stream()
                                .collect(Collectors.groupingBy(ContentAndContentGroup::getContentId));
                    }
                    List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroupToCheckFree = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(company.getId(), serviceAdmin.getId(), contentGroupIds);
                    List<Long> contentGroupIdsCheckFree = subscriptionPlanAndContentGroupToCheckFree.stream().map(SubscriptionPlanAndContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                    List<SubscriptionContentGroup> subscriptionPlanAndContentGroupToCheckRegister;
                    List<Long> contentGroupIdsCheckRegister = new ArrayList<>();
                    if (user != null) {
                        List<UserAndSubscriptionPlan> userAndSubscriptionPlanList = userAndSubscriptionPlanService.getAllByUserId(user.getId());
                        if (!userAndSubscriptionPlanList.isEmpty()) {
                            List<String> idSubscriptionPlans = userAndSubscriptionPlanList.stream().map(UserAndSubscriptionPlan::getSubscriptionPlanId).distinct().collect(Collectors.toList());
                            subscriptionPlanAndContentGroupToCheckRegister = subscriptionPlanAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(user.getCompanyId(), user.getServiceAdminId(), idSubscriptionPlans);
                            contentGroupIdsCheckRegister = subscriptionPlanAndContentGroupToCheckRegister.stream().map(SubscriptionContentGroup::getContentGroupId).distinct().collect(Collectors.toList());
                        }
                    }

                    ContentGroup contentGroupRecommend = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.RECOMMEND.getValue());
                    ValidatorUtil.notNull(contentGroupRecommend, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    ContentGroup contentGroupNew = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.NEW_CONTENT.getValue());
                    ValidatorUtil.notNull(contentGroupNew, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
                    ContentGroup contentGroupMostPopular = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
                    ValidatorUtil.notNull(contentGroupMostPopular, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

                    for (Content content : contentList) {
                        ContentResponse contentResponse = getStateAndContentGroupForContent(content, contentGroups, user, contentAndContentGroupAll, contentAndContentGroupAllMap, contentGroupIdsCheckFree, contentGroupIdsCheckRegister);

                        if (authUser != null) {
                            isFavorite = false;
                            if (!contentAndContentGroupList.isEmpty()) {
                                for (ContentAndContentGroup contentAndContentGroup : contentAndContentGroupList) {
                                    if (content.getId().equals(contentAndContentGroup.getContentId())) {
                                        isFavorite = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Only the title and external id come from the API row. The other
                        // descriptive fields come from the local Content, unlike contentSearch,
                        // which takes them from the API.
                        for (BeContentInfoSearch beFullTextSearch : beContentFullTExtSearchPaging.getBeContentInfoSearches()) {
                            if (content.getBeContentsId().equals(beFullTextSearch.getBeContentsId())) {
                                FullTextSearchResponse fullTextSearchResponse = new FullTextSearchResponse();
                                fullTextSearchResponse.setBeContentsId(beFullTextSearch.getBeContentsId());
                                fullTextSearchResponse.setTitle(beFullTextSearch.getTitle());
                                fullTextSearchResponse.setIsFavorite(isFavorite);
                                fullTextSearchResponse.setId(content.getId());
                                fullTextSearchResponse.setAuthor(content.getAuthor());
                                fullTextSearchResponse.setKeywords(content.getKeywords());
                                fullTextSearchResponse.setDescription(content.getDescription());
                                fullTextSearchResponse.setToc(content.getToc());
                                fullTextSearchResponse.setDistributorName(content.getDistributorName());
                                fullTextSearchResponse.setParam1(content.getParam1());
                                fullTextSearchResponse.setParam2(content.getParam2());
                                fullTextSearchResponse.setParam3(content.getParam3());
                                fullTextSearchResponse.setParam4(content.getParam4());
                                fullTextSearchResponse.setParam5(content.getParam5());
                                fullTextSearchResponse.setPrintableContent(content.getPrintableContent());
                                fullTextSearchResponse.setView(content.isView());
                                if (contentResponse.getIsFree() != null && contentResponse.getIsFree()) {
                                    fullTextSearchResponse.setIsFree(true);
                                    fullTextSearchResponse.setIsRegistered(null);
                                }
                                if (contentResponse.getIsRegistered() != null) {
                                    fullTextSearchResponse.setIsRegistered(contentResponse.getIsRegistered());
                                    fullTextSearchResponse.setIsFree(null);
                                }
                                fullTextSearchResponse.setContentGroupResponse(new ContentGroupResponse(contentResponse.getContentGroups().get(0)));
                                Integer type = contentAndContentGroupHelper.getTypeContent(contentResponse.getId(), contentGroupRecommend, contentGroupMostPopular, contentGroupNew);
                                fullTextSearchResponse.setType(type);
                                fullTextSearchResponseList.add(fullTextSearchResponse);
                            }
                        }
                    }
                }
                // Same ceiling division as in contentSearch. Here the total is always the API
                // total.
                int pageSize = beContentFullTExtSearchPaging.getTotal() / size + (beContentFullTExtSearchPaging.getTotal() % size > 0 ? 1 : 0);
                pagingResponse.setTotalPages(pageSize);
                pagingResponse.setPageNumber(page - 1);
                pagingResponse.setTotalElements(beContentFullTExtSearchPaging.getTotal());
                pagingResponse.setPageSize(size);
            }
        }
        pagingResponse.setContent(fullTextSearchResponseList);
        return pagingResponse;
    }

    /**
     * Appends a bracketed range to the given builder and returns that same builder. The caller
     * guarantees two parts. Each part is parsed with the client pattern and reformatted with the
     * external pattern, so the first produces "[x TO " and the second "y]".
     */
    private StringBuilder valueSearchAndValidateDateAnd(StringBuilder valueSearch, String[] dateStrArr,
                                                        SimpleDateFormat formatBE,
                                                        SimpleDateFormat dateFormatClient) {
        for (int i = 0; i < dateStrArr.length; i++) {
            try {
                Date date = dateFormatClient.parse(dateStrArr[i]);
                // The index decides the bracket side, so part order is kept. A start later than
                // the end is passed on unchanged.
                if (i == 0) {
                    valueSearch.append("[").append(formatBE.format(date)).append(" TO ");
                } else {
                    valueSearch.append(formatBE.format(date)).append("]");
                }
            } catch (ParseException e) {
                throw new ApplicationException(APIStatus.ERR_DATE_FORMAT);
            }
        }
        return valueSearch;
    }

    /**
     * Builds a display label "start - end" from the two parts. It parses with the client pattern
     * and formats with strFormat, appending to and returning the given builder.
     */
    private StringBuilder keySearch(StringBuilder valueSearch, String[] dateStrArr,
                                    SimpleDateFormat dateFormatClient, SimpleDateFormat strFormat) {
        // A part that does not parse throws ERR_DATE_FORMAT, the same status used by the range
        // builder.
        for (int i = 0; i < dateStrArr.length; i++) {
            try {
                Date date = dateFormatClient.parse(dateStrArr[i]);
                if (i == 0) {
                    valueSearch.append(strFormat.format(date)).append(" - ");
                } else {
                    valueSearch.append(strFormat.format(date));
                }
            } catch (ParseException e) {
                throw new ApplicationException(APIStatus.ERR_DATE_FORMAT);
            }
        }
        return valueSearch;
    }

    /**
     * Makes the requested ids the content's set of non-user group links. It adds the missing links
     * and removes the extra ones, both in the external API for CONTENT_GROUP types and in local
     * link rows. The MOST_POPULAR link is left as it stands.
     */
    public void assignContentToContentGroup(Company company, ServiceAdmin serviceAdmin, Content content, List<Long> contentGroupIds) {
        ContentGroup mostGroup = contentGroupService.getByCompanyIdAndServiceAdminIdAndType(company.getId(), serviceAdmin.getId(), Constant.TypeContentGroup.MOST_POPULAR.getValue());
        ValidatorUtil.notNull(mostGroup, APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);

        // Only links with no user are considered, so per-user rows such as favorites or recently
        // read are not touched.
        List<ContentAndContentGroup> currentContentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId());
        // MOST_POPULAR is taken out of the current set, so it can never be scheduled for deletion
        // here.
        currentContentAndContentGroups.removeIf(contentGroup -> mostGroup.getId().equals(contentGroup.getContentGroupId()));
        List<Long> currentContentGroupIds = currentContentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());

        // Requested groups are loaded within this tenant, and MOST_POPULAR, FAVORITES and
        // RECENTLY_READ types are dropped.
        List<ContentGroup> contentGroups = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), contentGroupIds);
        contentGroups.removeIf(contentGroup -> ((contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue() ||
                contentGroup.getType() == Constant.TypeContentGroup.FAVORITES.getValue() ||
                contentGroup.getType() == Constant.TypeContentGroup.RECENTLY_READ.getValue())));
        // Any requested id that is unknown in this tenant, or that names one of the dropped types,
        // makes the counts differ. That rejects the whole request before any change is made.
        if (contentGroups.size() != contentGroupIds.size()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
        }

        List<Long> ContentGroupIds = contentGroups.stream().map(ContentGroup::getId).collect(Collectors.toList());

        // The three lists are set differences. For example, current [1, 2] and requested [2, 3]
        // give exist [2], delete [1] and add [3].
        List<Long> existContentGroupIds = currentContentGroupIds.stream().filter(ContentGroupIds::contains).collect(Collectors.toList());

        List<Long> deleteContentGroupIds = currentContentGroupIds.stream().filter(contentGroupId -> !ContentGroupIds.contains(contentGroupId)).collect(Collectors.toList());

        List<Long> addContentGroupIds = ContentGroupIds.stream().filter(contentGroupId -> !existContentGroupIds.contains(contentGroupId)).collect(Collectors.toList());

        List<ContentAndContentGroup> newContentAndContentGroups = new ArrayList<>();
        if (!addContentGroupIds.isEmpty()) {
            log.info("addContentGroupIds Add " + addContentGroupIds.size());
            List<ContentGroup> groupsWillAdd = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), addContentGroupIds);
            log.info("groupsWillAdd Size Add " + groupsWillAdd.size());
            for (ContentGroup contentGroup : groupsWillAdd) {
                // Only CONTENT_GROUP types exist in the external API, so only they are added
                // remotely, along with the content's publish date. A local link row is still built
                // for every added group.
                if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                    log.info("contentGroup Add " + contentGroup.getId() + " " + content.getBeContentsId());
                    apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(),
                            contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate());
                }
                ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
                contentAndContentGroup.setAddNewContent(false);
                // A link into the NEW_CONTENT group is flagged with addNewContent true. Every
                // other new link is flagged false.
                if (contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue()) {
                    contentAndContentGroup.setAddNewContent(true);
                }
                contentAndContentGroup.setCompanyId(company.getId());
                contentAndContentGroup.setServiceAdminId(serviceAdmin.getId());
                contentAndContentGroup.setContentId(content.getId());
                contentAndContentGroup.setContentGroupId(contentGroup.getId());
                newContentAndContentGroups.add(contentAndContentGroup);
            }
        }
        if (!deleteContentGroupIds.isEmpty()) {
            log.info("deleteContentGroupIds Remove " + deleteContentGroupIds.size());
            List<ContentGroup> groupsWillRemove = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdIn(company.getId(), serviceAdmin.getId(), deleteContentGroupIds);
            log.info("groupsWillRemove Size Remove " + groupsWillRemove.size());
            // Remote removal again applies only to CONTENT_GROUP types, and it happens before the
            // local rows are deleted.
            for (ContentGroup contentGroup : groupsWillRemove) {
                if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                    log.info("contentGroup Remove " + contentGroup.getId() + " " + content.getBeContentsId());
                    apiService.updateAndRemoveContentOutGroup(company.getBeLoginName(), company.getBePassword(),
                            contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate(), true);
                }
            }

            // Only non-user link rows in the removed groups are deleted. The helper's check then
            // runs once for this content after the deletion.
            List<ContentAndContentGroup> deleteContentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(company.getId(), serviceAdmin.getId(), content.getId(), deleteContentGroupIds);
            log.info("ContentAndContentGroup Remove " + deleteContentAndContentGroups.size());
            if (!deleteContentAndContentGroups.isEmpty()) {
                contentAndContentGroupService.deleteAll(deleteContentAndContentGroups);
            }
            contentAndContentGroupHelper.checkDeleteContent(company.getId(), serviceAdmin.getId(), content.getId());
        }

        // New links are saved last, after remote additions and all removals, in one batch.
        if (!newContentAndContentGroups.isEmpty()) {
            contentAndContentGroupService.saveAndUpdateAll(newContentAndContentGroups);
        }

    }

    /**
     * Company, service and system admins may see unpublished content. Anonymous callers and any
     * other role are refused with ERR_UNPUBLISHED_CONTENT while the publish date lies after the
     * current UTC time.
     */
    public void checkPublishDate(Content content, AuthUser authUser) {
        if (authUser == null || (!Constant.SystemRole.COMPANY_ADMIN.equals(authUser.getSystemRole()) &&
                !Constant.SystemRole.SERVICE_ADMIN.equals(authUser.getSystemRole()) &&
                !Constant.SystemRole.SYSTEM_ADMIN.equals(authUser.getSystemRole()))) {
            // A null publish date counts as published, which matches the filter used for special
            // groups in contentSearch.
            if (content.getPublishDate() != null && content.getPublishDate().after(DateUtil.getUTCNow())) {
                throw new ApplicationException(APIStatus.ERR_UNPUBLISHED_CONTENT);
            }
        }
    }
}
