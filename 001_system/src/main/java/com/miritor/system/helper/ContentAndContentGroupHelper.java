/*
 * Keeps the link rows between content and content groups (ContentAndContentGroup) and works out
 * which groups and content a signed-in user or an anonymous visitor can reach. Reach comes from
 * two kinds of grant: direct user-to-group grants and user-group-to-group grants, most of them
 * filtered by a contract window against the current time. Other methods add link rows for a
 * content, rebuild the most-popular and new-content groups from view counts and creation dates,
 * and prune user-scoped rows (favorites, recently read) whose content the user can no longer
 * reach. All persistent state lives behind the injected services, and callers pass in entities
 * they have already loaded.
 */
package com.miritor.system.helper;

import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentMostPopularModel;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentMostPopular;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.content_service_admin.ContentServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group.UserGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContentAndContentGroupHelper {
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;

    @Autowired
    CompanyService companyService;

    @Autowired
    ContentService contentService;

    @Autowired
    APIService apiService;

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
    ContentMostPopularService contentMostPopularService;

    @Autowired
    private ContentServiceAdminService contentServiceAdminService;


    /**
     * Builds one group-level link row (company, content, group; no user or service admin set) for
     * each group in the list and saves them all in one batch at the end. Only groups whose type
     * equals CONTENT_GROUP, and only when the company has back-end credentials and both back-end
     * ids are present, are also pushed to the remote API. The remote call runs inside the loop
     * before the batch save, so an exception from it leaves none of the rows saved.
     */
    public void createAddContentToGroup(List<ContentGroup> contentGroupList, Content content, Company company) {
        List<ContentAndContentGroup> contentAndContentGroupList = new ArrayList<>();
        for (ContentGroup contentGroup : contentGroupList) {
            if (contentGroup.getType() == Constant.TypeContentGroup.CONTENT_GROUP.getValue()) {
                if (company.getBeLoginName() != null && company.getBePassword() != null && contentGroup.getBeContentGroupId() != null && content.getBeContentsId() != null) {
                    // Liên kết với API groups những nội dung add
                    apiService.addContentToGroup(company.getBeLoginName(), company.getBePassword(), contentGroup.getBeContentGroupId(), content.getBeContentsId(), content.getPublishDate());
                }
            }
            ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
            contentAndContentGroup.setCompanyId(company.getId());
            contentAndContentGroup.setContentId(content.getId());
            contentAndContentGroup.setContentGroupId(contentGroup.getId());
            contentAndContentGroupList.add(contentAndContentGroup);
        }
        // Called even when the list is empty; the service receives an empty batch.
        contentAndContentGroupService.saveAndUpdateAll(contentAndContentGroupList);
    }

    /**
     * Returns the content-group-type groups the caller may see. A signed-in end user is loaded by
     * id and must be ACTIVE. For any other role, the auth id is used as a user group id and the
     * user is found through it. Either way the user's direct grants are read. Anonymous callers
     * use the first default user group of the company and service admin. Grants from the chosen
     * user group are then added, depending on its login type and contract window.
     */
    public List<ContentGroup> getContentGroupList(Company company, Long serviceAdminId, AuthUser authUser) {
        // Holds the user's own group for a signed-in caller, or the default group for an anonymous
        // one; the login-type branch below reads it in both cases.
        UserGroup userGroupDefault;
        List<Long> contentGroupIds = new ArrayList<>();
        // A single timestamp is taken so that every contract-window check in this call compares
        // against the same instant.
        Date date = new Date();
        User user;
        if (authUser != null) {
            if (authUser.getSystemRole().equals(Constant.SystemRole.END_USER)) {
                user = userService.getByIdAndStatus(authUser.getId(), Constant.Status.ACTIVE.getValue());
                // Fails with ERR_USER_NOT_FOUND before the grant queries, which need the user id.
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
                userGroupDefault = userGroupService.getById(user.getUserGroupId());
            } else {
                // For non-end-user roles the auth id is passed both as a user group id here and as
                // the user group id in the user lookup below.
                userGroupDefault = userGroupService.getById(authUser.getId());
                user = userService.getByUserGroupIdAndCompanyIdAndServiceAdminId(authUser.getId(), company.getId(), serviceAdminId);
                ValidatorUtil.notNull(user, APIStatus.ERR_USER_NOT_FOUND);
            }
            List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService
                    .getAllByCompanyIdAndServiceAdminIdAndUserId(company.getId(), serviceAdminId, user.getId());
            if (!userAndContentGroups.isEmpty()) {
                // A grant is dropped only when both contract ends are set and now lies outside
                // them. A grant with either end null is kept. Example: start 1000, end 2000, now
                // 2500 gives end < now, so it is removed; start null, end 2000 is kept.
                userAndContentGroups.removeIf(
                        ucg -> ucg.getContractStart() != null && ucg.getContractEnd() != null && (ucg.getContractStart().getTime() > date.getTime() || ucg.getContractEnd().getTime() < date.getTime()));
                // distinct here compares whole grant entities; duplicate group ids that remain are
                // removed at the end of the method.
                contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId)
                        .collect(Collectors.toList());
            }
        } else {
            List<UserGroup> userGroups = userGroupService
                    .getAllByCompanyIdAndServiceAdminIdAndIsDefault(company.getId(), serviceAdminId, true);
            // An anonymous request with no default user group is rejected with
            // ERR_CONTENT_GROUP_NOT_FOUND instead of returning an empty list.
            if (userGroups.isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND, "None of content group default");
            }
            // When several default groups exist, only the first one returned is used.
            userGroupDefault = userGroups.get(0);
        }
        // With login type NONE the group's grants count regardless of the group's own contract.
        // Otherwise the group itself must have both contract ends set, with start <= now <= end
        // (both inclusive), before any of its grants count. In both branches each grant is
        // filtered by its own window.
        if (Constant.UserLoginType.NONE.getLevel() == userGroupDefault.getLoginType()) {
            List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService
                    .getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdminId, userGroupDefault.getId());
            if (!userGroupAndContentGroups.isEmpty()) {
                userGroupAndContentGroups.removeIf(ugcg ->
                        ugcg.getContractStart() != null && ugcg.getContractEnd() != null &&
                                (ugcg.getContractStart().getTime() > date.getTime() || ugcg.getContractEnd().getTime() < date.getTime()));
                contentGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
            }
        } else {
            if (userGroupDefault.getContractEnd() != null && userGroupDefault.getContractStart() != null &&
                    userGroupDefault.getContractStart().getTime() <= date.getTime() && userGroupDefault.getContractEnd().getTime() >= date.getTime()) {
                List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService
                        .getAllByCompanyIdAndServiceAdminIdAndUserGroupId(company.getId(), serviceAdminId, userGroupDefault.getId());
                if (!userGroupAndContentGroups.isEmpty()) {
                    userGroupAndContentGroups.removeIf(ugcg ->
                            ugcg.getContractStart() != null && ugcg.getContractEnd() != null &&
                                    (ugcg.getContractStart().getTime() > date.getTime() || ugcg.getContractEnd().getTime() < date.getTime()));
                    contentGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
                }
            }
        }
        // Direct and group grants can name the same group, so ids are de-duplicated before the
        // lookup.
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        return contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
    }

    /**
     * Collects every group the user reaches through direct and user-group grants, here without any
     * contract-window filter, and then the content ids linked to those groups. The user's rows in
     * the favorites group and the recently-read group whose content is not in that set are
     * deleted. Example: reachable contents {A, B}, favorites {A, C}: the favorite row for C is
     * deleted and A stays.
     */
    public void checkContentFavoritesAndRecentlyRead(Long userGroupId, Long userId, Long companyId,
                                                     Long serviceAdminId, Long favoritesId, Long recentlyReadId) {
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserId(companyId, serviceAdminId, userId);
        List<Long> contentGroupIds = userAndContentGroups.stream().distinct().map(UserAndContentGroup::getContentGroupId)
                .collect(Collectors.toList());
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserGroupId(companyId, serviceAdminId, userGroupId);
        List<Long> contentGroupIds1 = userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId)
                .collect(Collectors.toList());
        contentGroupIds.addAll(contentGroupIds1);
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService
                .getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(companyId, serviceAdminId, contentGroupIds);
        List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId).distinct().
                collect(Collectors.toList());
        // contentIdByFavorites
        List<ContentAndContentGroup> contentFavorites = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(companyId, serviceAdminId, userId, favoritesId);
        List<String> contentFavoritesId = contentFavorites.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());

        // Ids are compared by content id only, with contains on a list, so each check scans the
        // whole reachable list.
        List<String> deleteContentFavoritesIds = contentFavoritesId.stream().filter(contentId -> !contentIds.contains(contentId)).collect(Collectors.toList());
        // Every favorite row whose content id is marked for removal is selected, so duplicate rows
        // for the same content are all deleted together.
        List<ContentAndContentGroup> deleteFavorites = contentFavorites.stream().distinct().filter(favorite -> deleteContentFavoritesIds.contains(favorite.getContentId())).collect(Collectors.toList());

        // contentIdByRecentlyRead
        List<ContentAndContentGroup> contentRecentlyRead = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(companyId, serviceAdminId, userId, recentlyReadId);
        List<String> contentRecentlyReadId = contentRecentlyRead.stream().map(ContentAndContentGroup::getContentId).distinct().collect(Collectors.toList());

        List<String> deleteContentRRIds = contentRecentlyReadId.stream().filter(contentId -> !contentIds.contains(contentId)).collect(Collectors.toList());
        List<ContentAndContentGroup> deleteRecentlyReads = contentRecentlyRead.stream().distinct().filter(recentlyRead -> deleteContentRRIds.contains(recentlyRead.getContentId())).collect(Collectors.toList());

        // Deletes run only when there is something to delete; the two lists are removed in
        // separate calls.
        if (!deleteFavorites.isEmpty()) {
            contentAndContentGroupService.deleteAll(deleteFavorites);
        }
        if (!deleteRecentlyReads.isEmpty()) {
            contentAndContentGroupService.deleteAll(deleteRecentlyReads);
        }
    }

    /**
     * Builds a user-scoped link row for the given group and saves it at once. It returns the same
     * instance that was handed to the save.
     */
    public ContentAndContentGroup addNewContentToFavorites(ContentGroup contentGroup, Content content, long companyId,
                                                           Long serviceAdminId, long userId) {
        ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
        contentAndContentGroup.setCompanyId(companyId);
        contentAndContentGroup.setServiceAdminId(serviceAdminId);
        contentAndContentGroup.setContentId(content.getId());
        contentAndContentGroup.setUserId(userId);
        contentAndContentGroup.setContentGroupId(contentGroup.getId());
        contentAndContentGroupService.saveAndUpdate(contentAndContentGroup);
        return contentAndContentGroup;
    }

    /**
     * Makes sure each service admin in the list has a group with the given name. Groups already in
     * the list are reset to display defaults: 2 rows, item size 4, shown, no wrap or overlay, plus
     * per-type period defaults. Each service admin without a group in the list gets a new default
     * group of the given type. Both kinds are saved together. The input list is changed in place
     * and returned, so it must be mutable. Collectors.toMap throws if two service admins share an
     * id.
     */
    public List<ContentGroup> resetContentGroup(List<ServiceAdmin> serviceAdminList,
                                                List<ContentGroup> contentGroupList, String name, int type) {
        Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminList.stream()
                .collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
        List<Long> serviceAdminIdList = serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList());
        if (!contentGroupList.isEmpty()) {
            List<Long> serviceAdminIds = contentGroupList.stream().map(ContentGroup::getServiceAdminId).collect(Collectors.toList());
            // Leaves only service admins that have no group yet. Example: admins {1, 2, 3} with a
            // group for admin 2 leaves {1, 3}.
            serviceAdminIdList.removeAll(serviceAdminIds);
            for (ContentGroup contentGroup : contentGroupList) {
                contentGroup.setName(name);
                contentGroup.setNumRow(2);
                contentGroup.setWrapLine(false);
                contentGroup.setOverLay(false);
                contentGroup.setShow(true);
                contentGroup.setItemSize(4);
                // Existing groups keep their stored type; only the type-specific defaults are
                // reapplied. Both periods are later passed to DateUtil.addDays, so they count
                // days.
                if (contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue()) {
                    contentGroup.setPeriodForNewContent(30);
                }
                if (contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue()) {
                    contentGroup.setNumberOfContentsToDisplay(12);
                    contentGroup.setPeriodToMeasurePopularity(30);
                }
            }
        }
        if (!serviceAdminIdList.isEmpty()) {
            for (Long serviceAdminId : serviceAdminIdList) {
                // The lookup cannot miss, because every id in serviceAdminIdList came from the
                // same list that built the map.
                ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);
                ContentGroup contentGroup = new ContentGroup();
                contentGroup.setCompanyId(serviceAdmin.getCompanyId());
                contentGroup.setServiceAdminId(serviceAdminId);
                contentGroup.setName(name);
                contentGroup.setNumRow(2);
                contentGroup.setShow(true);
                contentGroup.setBeContentGroupId("");
                contentGroup.setItemSize(4);
                contentGroup.setWrapLine(false);
                contentGroup.setOverLay(false);
                contentGroup.setType(type);
                // Only newly created groups are flagged as default; existing groups keep their
                // flag.
                contentGroup.setDefault(true);
                if (contentGroup.getType() == Constant.TypeContentGroup.NEW_CONTENT.getValue()) {
                    contentGroup.setPeriodForNewContent(30);
                }
                if (contentGroup.getType() == Constant.TypeContentGroup.MOST_POPULAR.getValue()) {
                    contentGroup.setNumberOfContentsToDisplay(12);
                    contentGroup.setPeriodToMeasurePopularity(30);
                }
                contentGroupList.add(contentGroup);
            }
        }
        // A single save covers both the reset groups and the new ones.
        contentGroupService.saveAll(contentGroupList);
        return contentGroupList;
    }

    /**
     * Counts one view. With no record passed in, a new one starts at 1 view with the given view
     * date. Otherwise the passed record's count goes up by one, and its date and content are left
     * as stored. This method does not check that the passed record matches contentId or dateView;
     * the caller's lookup decides which record is incremented.
     */
    public void createContentMostPopular(Long companyId, Long serviceAdminId, String contentId,
                                         ContentMostPopular contentMostPopular, Date dateView) {
        if (contentMostPopular == null) {
            contentMostPopular = new ContentMostPopular();
            contentMostPopular.setCompanyId(companyId);
            contentMostPopular.setServiceAdminId(serviceAdminId);
            contentMostPopular.setContentId(contentId);
            contentMostPopular.setNumberOfViews(1);
            contentMostPopular.setDateView(dateView);
        } else {
            contentMostPopular.setNumberOfViews(contentMostPopular.getNumberOfViews() + 1);
        }
        contentMostPopularService.saveAndUpdate(contentMostPopular);
    }

    /**
     * Upserts a user's recently-read row. A new row gets the user, group and content set. An
     * existing row only has its recently-read time refreshed to the current UTC-converted time,
     * and its other fields are left unchanged.
     */
    public void createContentAndContentGroup(Long companyId, Long serviceAdminId, String contentId,
                                             long userId, long contentGroupId, ContentAndContentGroup contentAndContentGroup) {
        if (contentAndContentGroup == null) {
            contentAndContentGroup = new ContentAndContentGroup();
            contentAndContentGroup.setCompanyId(companyId);
            contentAndContentGroup.setServiceAdminId(serviceAdminId);
            contentAndContentGroup.setUserId(userId);
            contentAndContentGroup.setContentGroupId(contentGroupId);
            contentAndContentGroup.setContentId(contentId);
            contentAndContentGroup.setRecentlyReadDate(DateUtil.convertToUTC(new Date()));
        } else {
            contentAndContentGroup.setRecentlyReadDate(DateUtil.convertToUTC(new Date()));
        }
        contentAndContentGroupService.saveAndUpdate(contentAndContentGroup);
    }

    /**
     * Builds a group-level row (no user id) without saving it. updateContentInMostPopularGroup
     * collects these rows and saves them in one batch.
     */
    public ContentAndContentGroup addContentMostPopularToGroup(long contentGroupId, String contentId, long companyId,
                                                               Long serviceAdminId) {
        ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
        contentAndContentGroup.setCompanyId(companyId);
        contentAndContentGroup.setContentId(contentId);
        contentAndContentGroup.setContentGroupId(contentGroupId);
        contentAndContentGroup.setServiceAdminId(serviceAdminId);
        return contentAndContentGroup;
    }

    /**
     * Returns the type of the first overlay-enabled group that contains the content, checking
     * recommend, then most popular, then new content. It returns null when none match. Groups that
     * are null or have overlay off are skipped without a query. Example: content linked to both
     * the most-popular and the new group, both with overlay on, yields MOST_POPULAR.
     */
    public Integer getTypeContent(String contentId, ContentGroup recommendGroup, ContentGroup mostPopularGroup,
                                  ContentGroup newGroup) {
        if (recommendGroup != null && recommendGroup.isOverLay()) {
            ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService
                    .getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(recommendGroup.getCompanyId(),
                            recommendGroup.getServiceAdminId(), contentId, recommendGroup.getId());
            if (contentAndContentGroup != null) {
                return Constant.TypeContentGroup.RECOMMEND.getValue();
            }
        }
        if (mostPopularGroup != null && mostPopularGroup.isOverLay()) {
            ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService
                    .getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(mostPopularGroup.getCompanyId(),
                            mostPopularGroup.getServiceAdminId(), contentId, mostPopularGroup.getId());
            if (contentAndContentGroup != null) {
                return Constant.TypeContentGroup.MOST_POPULAR.getValue();
            }
        }
        if (newGroup != null && newGroup.isOverLay()) {
            ContentAndContentGroup contentAndContentGroup = contentAndContentGroupService
                    .getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(newGroup.getCompanyId(),
                            newGroup.getServiceAdminId(), contentId, newGroup.getId());
            if (contentAndContentGroup != null) {
                return Constant.TypeContentGroup.NEW_CONTENT.getValue();
            }
        }
        return null;
    }

    /**
     * Rebuilds the most-popular group from scratch. It deletes all current rows of the group, sums
     * the views inside the group's measuring period, sorts by total in descending order and keeps
     * the top numberOfContentsToDisplay. Example: A=5, B=9, C=2 with a limit of 2 keeps B then A.
     * The delete runs first, so the group is left empty when no views fall inside the period.
     */
    public void updateContentInMostPopularGroup(ContentGroup contentGroupMost, Company company, Long serviceAdminId) {
        List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService
                .getAllByCompanyIdAndServiceAdminIdAndContentGroupId(company.getId(), serviceAdminId,
                        contentGroupMost.getId());
        if (!contentAndContentGroupList.isEmpty()) {
            contentAndContentGroupService.deleteAll(contentAndContentGroupList);
        }
        List<ContentMostPopularModel> contentMostPopularModels = getNewContentMostPopular(contentGroupMost,
                company.getId(), serviceAdminId);
        if (!contentMostPopularModels.isEmpty()) {
            // The sort is stable, so contents with equal totals keep their first-appearance order
            // from getNewContentMostPopular.
            contentMostPopularModels = contentMostPopularModels.stream()
                    .sorted(Comparator.comparing(ContentMostPopularModel::getTotalNumberOfViews).reversed())
                    .limit(contentGroupMost.getNumberOfContentsToDisplay()).collect(Collectors.toList());
            // Checked again because a display count of 0 empties the list after limit.
            if (!contentMostPopularModels.isEmpty()) {
                List<ContentAndContentGroup> newContentAndContentGroups = new ArrayList<>();
                for (ContentMostPopularModel contentMostPopularModel : contentMostPopularModels) {
                    ContentAndContentGroup contentAndContentGroup = addContentMostPopularToGroup(
                            contentGroupMost.getId(), contentMostPopularModel.getContentId(), company.getId(),
                            serviceAdminId);
                    newContentAndContentGroups.add(contentAndContentGroup);
                }
                contentAndContentGroupService.saveAndUpdateAll(newContentAndContentGroups);
            }
        }
    }

    /**
     * Sums views per content over [now minus periodToMeasurePopularity days, now], with both ends
     * UTC-converted. Example: records A:3, B:1, A:2 give A=5 and B=1, in order of each content's
     * first appearance. For each distinct content id the whole record list is scanned again.
     */
    public List<ContentMostPopularModel> getNewContentMostPopular(ContentGroup contentGroupMost, Long companyId, Long serviceAdminId) {
        List<ContentMostPopularModel> contentMostPopularModels = new ArrayList<>();
        Date fromDate = DateUtil.addDays(DateUtil.convertToUTC(new Date()), -contentGroupMost.getPeriodToMeasurePopularity());
        Date toDate = DateUtil.convertToUTC(new Date());

        List<ContentMostPopular> contentMostPopulars = contentMostPopularService.getByCompanyIdAndServiceAdminIdAndDateViewBetween(companyId, serviceAdminId, fromDate, toDate);
        List<String> contentIds = contentMostPopulars.stream().map(ContentMostPopular::getContentId).distinct().collect(Collectors.toList());
        for (String contentId : contentIds) {
            int totalNumberOfViews = contentMostPopulars.stream()
                    .filter(contentMostPopular -> contentMostPopular.getContentId().equals(contentId))
                    .map(ContentMostPopular::getNumberOfViews)
                    .reduce(0, Integer::sum);
            contentMostPopularModels.add(new ContentMostPopularModel(contentId, totalNumberOfViews));
        }
        return contentMostPopularModels;
    }

    /**
     * Adds to the new-content group every content dated inside the last periodForNewContent days,
     * using the group's stored period, that the group does not already link. When the stored
     * period is smaller than the periodForNewContent argument, old rows with the add-new-content
     * flag false are pruned first. New rows are also saved with that flag false, so later prunes
     * can remove them too.
     */
    public void updateNewContentGroup(ContentGroup newContentGroup, Long companyId, Long serviceAdminId, int periodForNewContent) {

        // Get content between date
        Date currentDate = DateUtil.convertToUTC(new Date());
        Date fromDate = DateUtil.addDays(DateUtil.convertToUTC(new Date()), -newContentGroup.getPeriodForNewContent());
        // The date-range query goes through the content/service-admin service, scoped to company
        // and service admin.
        List<Content> contentList = contentServiceAdminService.getByCompanyIdAndServiceAdminIdDateBetween(companyId, serviceAdminId, fromDate, currentDate);

        // get content added
        List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupId(companyId, serviceAdminId,
                newContentGroup.getId());
        List<String> contentIdList = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentId).collect(Collectors.toList());
        List<Content> contentsAdded = contentService.getAllByCompanyIdAndIdIn(companyId, contentIdList);
        // Drops window content already linked to the group. Linked ids that did not resolve to a
        // Content are not compared here, and null ids are skipped.
        contentList = contentList.stream().filter(content -> contentsAdded.stream().map(Content::getId).noneMatch(id -> id != null && id.equals(content.getId())))
                .collect(Collectors.toList());

        // Pruning runs only when the stored period is strictly smaller than the argument; equal or
        // larger values skip it.
        if (newContentGroup.getPeriodForNewContent() < periodForNewContent) {
            // This query is scoped by company and group only, not by service admin.
            List<ContentAndContentGroup> contentAndContentGroupDelete = contentAndContentGroupService.getAllByCompanyIdAndContentGroupIdAndIsAddNewContent(companyId, newContentGroup.getId(),
                    false);
            if (!contentAndContentGroupDelete.isEmpty()) {
                List<String> contentIds = contentAndContentGroupDelete.stream().map(ContentAndContentGroup::getContentId).collect(Collectors.toList());
                List<Content> contents = contentService.getAllByCompanyIdAndIdIn(companyId, contentIds);
                // When none of the rows' content ids resolve, every candidate row is deleted. When
                // some resolve, rows whose content did not resolve are kept.
                if (contents.isEmpty()) {
                    contentAndContentGroupService.deleteAll(contentAndContentGroupDelete);
                } else {
                    for (Content content : contents) {
                        // Expiry is createdDate plus the stored period in days. Example: period 7
                        // and content created 10 days ago gives an expiry 3 days in the past, so
                        // its row is deleted.
                        long PeriodForNewContent = DateUtil.addDays(content.getCreatedDate(), newContentGroup.getPeriodForNewContent()).getTime();
                        if (PeriodForNewContent <= currentDate.getTime()) {
                            // Only the first row for each expired content is deleted; any
                            // duplicate rows for it stay.
                            contentAndContentGroupDelete.stream()
                                    .filter(_contentAndContentGroup -> _contentAndContentGroup.getContentId().equals(content.getId()))
                                    .findFirst()
                                    .ifPresent(contentAndContentGroup -> contentAndContentGroupService.delete(contentAndContentGroup));
                        }
                    }
                }
            }
        }
        // The rows are built from the already filtered window list, so content that was just
        // pruned is not re-added unless it is still inside the window.
        List<ContentAndContentGroup> addContentAndContentGroups = new ArrayList<>();
        for (Content content : contentList) {
            ContentAndContentGroup contentAndContentGroup = new ContentAndContentGroup();
            contentAndContentGroup.setCompanyId(companyId);
            contentAndContentGroup.setServiceAdminId(serviceAdminId);
            contentAndContentGroup.setContentId(content.getId());
            contentAndContentGroup.setAddNewContent(false);
            contentAndContentGroup.setContentGroupId(newContentGroup.getId());
            addContentAndContentGroups.add(contentAndContentGroup);

        }
        if (!addContentAndContentGroups.isEmpty()) {
            contentAndContentGroupService.saveAndUpdateAll(addContentAndContentGroups);
        }
    }

    /**
     * Returns the content ids that this user has in the given group (the lookup also takes the
     * group's type) and that are linked to some group the user can reach right now. Reach comes
     * from direct grants and user-group grants, each filtered by its contract window. The user
     * group's own contract and login type are not checked here, unlike in getContentGroupList.
     */
    public List<String> getContentIds(User user, ContentGroup contentGroup) {
        Date nowDate = new Date();
        List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService
                .getByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(
                        user.getCompanyId(), user.getServiceAdminId(), user.getId(), contentGroup.getId(), contentGroup.getType());
        List<String> _contentId = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentId).distinct()
                .collect(Collectors.toList());

        List<Long> contentGroupIds = new ArrayList<>();
        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService
                .getAllByCompanyIdAndServiceAdminIdAndUserId(user.getCompanyId(), user.getServiceAdminId(),
                        user.getId());

        if (!userAndContentGroups.isEmpty()) {
            // Same contract-window rule as elsewhere: a grant is removed only when both ends are
            // set and now falls outside them.
            userAndContentGroups.removeIf(
                    ucg -> ucg.getContractStart() != null && ucg.getContractEnd() != null
                            && (ucg.getContractStart().getTime() > nowDate.getTime()
                            || ucg.getContractEnd().getTime() < nowDate.getTime()));
            // Starts the id list from direct grants; group grants are appended below so both
            // sources count.
            contentGroupIds = userAndContentGroups.stream().map(UserAndContentGroup::getContentGroupId).collect(Collectors.toList());
        }

        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService
                .getAllByCompanyIdAndServiceAdminIdAndUserGroupId(user.getCompanyId(), user.getServiceAdminId(),
                        user.getUserGroupId());
        if (!userGroupAndContentGroups.isEmpty()) {
            userGroupAndContentGroups.removeIf(ugcg -> ugcg.getContractStart() != null
                    && ugcg.getContractEnd() != null
                    && (ugcg.getContractStart().getTime() > nowDate.getTime()
                    || ugcg.getContractEnd().getTime() < nowDate.getTime()));
            contentGroupIds.addAll(userGroupAndContentGroups.stream().map(UserGroupAndContentGroup::getContentGroupId).collect(Collectors.toList()));
        }
        contentGroupIds = contentGroupIds.stream().distinct().collect(Collectors.toList());
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService
                .getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(user.getCompanyId(),
                        user.getServiceAdminId(), contentGroupIds);
        List<String> contentIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getContentId)
                .distinct().collect(Collectors.toList());

        // Keeps the intersection of the two lists in the order of the reachable content list.
        // Example: reachable {A, B, C} and the user's group rows {C, A} give [A, C].
        return contentIds.stream().filter(_contentId::contains).collect(Collectors.toList());
    }

    /**
     * Removes user-scoped rows for a content when their user can no longer reach any group that
     * holds the content at group level. Reach comes from members of user groups granted those
     * groups plus users with direct grants, with no contract-window filter. Example: content in
     * group G; user 7's user group is granted G and user 9 has no grant; rows for users 7 and 9
     * exist, so only user 9's rows are deleted.
     */
    public void checkDeleteContent(Long companyId, Long serviceAdminId, String contentId) {
        // Only group-level rows (no user id) define which groups hold the content.
        List<ContentAndContentGroup> currentContentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(companyId, serviceAdminId, contentId);
        List<Long> contentGroupIds = currentContentAndContentGroups.stream().map(ContentAndContentGroup::getContentGroupId)
                .collect(Collectors.toList());
        List<UserGroupAndContentGroup> userGroupAndContentGroups = userGroupAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(companyId, serviceAdminId, contentGroupIds);
        List<Long> userGroupIds = userGroupAndContentGroups.stream().distinct().map(UserGroupAndContentGroup::getUserGroupId)
                .distinct()
                .collect(Collectors.toList());
        // Members are matched by user group id within the same company and service admin.
        List<User> userList = userService.getAllByUserGroupIdInAndCompanyIdAndServiceAdminId(userGroupIds, companyId, serviceAdminId);
        List<Long> userIdList = userList.stream().map(User::getId).collect(Collectors.toList());

        List<UserAndContentGroup> userAndContentGroups = userAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(
                companyId, serviceAdminId, contentGroupIds);
        userIdList.addAll(userAndContentGroups.stream().map(UserAndContentGroup::getUserId).collect(Collectors.toList()));
        // Users found through both paths are listed once.
        List<Long> finalUserId = userIdList.stream().distinct().collect(Collectors.toList());

        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNotNull(companyId, serviceAdminId, contentId);
        List<Long> userIds = contentAndContentGroups.stream().map(ContentAndContentGroup::getUserId).collect(Collectors.toList());
        // Users with several rows for the content appear more than once here; the list only feeds
        // the In query below.
        List<Long> idUsers = userIds.stream().filter(id -> !finalUserId.contains(id)).collect(Collectors.toList());
        if (!idUsers.isEmpty()) {
            List<ContentAndContentGroup> deleteContentAndContentGroups = contentAndContentGroupService
                    .getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIn(companyId, serviceAdminId, contentId, idUsers);
            if (!deleteContentAndContentGroups.isEmpty()) {
                contentAndContentGroupService.deleteAll(deleteContentAndContentGroups);
            }
        }
    }

}
