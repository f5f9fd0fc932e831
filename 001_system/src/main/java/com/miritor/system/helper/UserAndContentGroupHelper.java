/*
 * Links users and user groups to content groups, with optional contract start and end dates, and
 * mirrors new links to an external service through APIService tagging calls. validate checks
 * update requests up front. updateSubscription merges request dates into existing
 * UserAndContentGroup records. addSubscription, addUserAndContentGroup and
 * addAndUpdateUserContentGroup build new records and return them without saving.
 * addUserGroupToContentGroup is the only method here that persists directly. End dates always pass
 * through DateUtil.presetToEndOfDate before they are stored or compared.
 */
package com.miritor.system.helper;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.controller.model.request.Subscription;
import com.miritor.system.controller.model.request.UpdateSubscription;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.service.user_content_group.UserAndContentGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserAndContentGroupHelper {

    /**
     * Pattern used only by addAndUpdateUserContentGroup for CSV dates given as an eight-digit
     * year-month-day string; the other methods take their formatter from the caller.
     */
    private final SimpleDateFormat dateFormatCsv = new SimpleDateFormat("yyyyMMdd");

    @Autowired
    APIService apiService;

    @Autowired
    UserAndContentGroupService userAndContentGroupService;

    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;

    /**
     * Tags each content group's external tag data id to the user group's staff id and keeps a link
     * only where that call returns true, so three groups with one failed tag yield two rows. All
     * rows are saved in a single saveAndUpdateAll call after the loop, which also runs when the
     * list is empty.
     */
    public void addUserGroupToContentGroup(List<ContentGroup> contentGroupList, UserGroup userGroup, Company company, Long serviceAdminId) {
        List<UserGroupAndContentGroup> userGroupAndContentGroupList = new ArrayList<>();
        for (ContentGroup contentGroup : contentGroupList) {
            boolean addSuccess= apiService.tagNpDataToStaff(company.getApiKey(), contentGroup.getBeNPTagDataId(), userGroup.getStaffId());
            if(addSuccess) {
                UserGroupAndContentGroup userGroupAndContentGroup = new UserGroupAndContentGroup();
                userGroupAndContentGroup.setCompanyId(company.getId());
                userGroupAndContentGroup.setServiceAdminId(serviceAdminId);
                userGroupAndContentGroup.setContentGroupId(contentGroup.getId());
                userGroupAndContentGroup.setUserGroupId(userGroup.getId());
                userGroupAndContentGroupList.add(userGroupAndContentGroup);
            }
        }
        userGroupAndContentGroupService.saveAndUpdateAll(userGroupAndContentGroupList);
    }

    /**
     * Throws on the first bad entry. Only nullness decides whether the dates are paired, so both
     * null passes, and an empty start with a non-empty end also passes, because the ordering check
     * below needs both strings non-empty.
     */
    public void validate(List<UpdateSubscription> addSubscriptions, SimpleDateFormat dateFormat) {
        if (!addSubscriptions.isEmpty()) {
            for (UpdateSubscription updateSubscription : addSubscriptions) {

                if ((updateSubscription.getContractStart() == null && updateSubscription.getContractEnd() != null) ||
                        (updateSubscription.getContractStart() != null && updateSubscription.getContractEnd() == null)) {

                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart or ContractEnd is null");
                }
                if (updateSubscription.getContractStart() != null && updateSubscription.getContractEnd() != null &&
                        !updateSubscription.getContractStart().isEmpty() &&
                        !updateSubscription.getContractEnd().isEmpty()) {
                    // The end date goes through presetToEndOfDate before the comparison, matching
                    // how end dates are stored by the other methods.
                    Date startTime = DateUtil.parseStringToDate(updateSubscription.getContractStart().trim(),
                            dateFormat);
                    Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(
                            updateSubscription.getContractEnd().trim(), dateFormat));
                    if (startTime.after(endTime)) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart ");
                    }
                }
            }
        }
    }


    /**
     * For every existing record and every request with the same content group id, applies the
     * request's dates in place and appends the record to the caller's list. If two requests match
     * one record, that record is appended twice. A record changed before an exception is thrown
     * stays changed.
     */
    public List<UserAndContentGroup> updateSubscription(List<UpdateSubscription> updateSubscription, List<UserAndContentGroup> userAndContentGroups,
                                                        List<UserAndContentGroup> userAndContentGroupList, SimpleDateFormat dateFormat) {
        userAndContentGroups.forEach(userAndContentGroup -> updateSubscription
                .forEach(updateSubscription1 -> {
                    if (userAndContentGroup.getContentGroupId().equals(updateSubscription1.getContentGroupId())) {
                        // A null field leaves the stored date untouched and an empty string clears
                        // it. Because of this, a request carrying only an end date is valid when
                        // the record already has a start date.
                        if (updateSubscription1.getContractStart() != null) {
                            if (updateSubscription1.getContractStart().isEmpty()) {
                                userAndContentGroup.setContractStart(null);
                            } else {
                                Date startTime = DateUtil.parseStringToDate(updateSubscription1.getContractStart().trim(),
                                        dateFormat);
                                userAndContentGroup.setContractStart(startTime);
                            }
                        }
                        if (updateSubscription1.getContractEnd() != null) {
                            if (updateSubscription1.getContractEnd().isEmpty()) {
                                userAndContentGroup.setContractEnd(null);
                            } else {
                                Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(
                                        updateSubscription1.getContractEnd().trim(), dateFormat));
                                userAndContentGroup.setContractEnd(endTime);
                            }
                        }

                        // The pairing and ordering rules are checked on the merged record rather
                        // than on the request. For example, a record holding both dates and a
                        // request clearing only the start fails here, since the end is still set.
                        if ((userAndContentGroup.getContractStart() == null && userAndContentGroup.getContractEnd() != null) ||
                                (userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() == null)) {
                            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart  or ContractEnd  is null");
                        }
                        if (userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() != null && userAndContentGroup.getContractStart().after(userAndContentGroup.getContractEnd())) {
                            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart  must be after ContractEnd");
                        }
                        userAndContentGroupList.add(userAndContentGroup);
                    }
                }));
        return userAndContentGroupList;
    }

    /**
     * Builds new unsaved links for one user from request entries. Entries whose content group id
     * is not in contentGroups are skipped. Start-before-end ordering is not checked here; validate
     * performs that check on request lists of this shape.
     */
    public List<UserAndContentGroup> addSubscription(List<UpdateSubscription> updateSubscription, User user, Company company,
                                                     Long serviceAdminId, List<ContentGroup> contentGroups,
                                                     List<UserAndContentGroup> userAndContentGroupList, SimpleDateFormat dateFormat) {
        for (UpdateSubscription updateSubscription1 : updateSubscription) {

            ContentGroup contentGroup = contentGroups.stream().filter(contentGroup1 -> contentGroup1.getId().equals(updateSubscription1.getContentGroupId())).findFirst().orElse(null);

            if (contentGroup == null) {
                continue;
            }

            Date contractStart = null;

            Date contractEnd = null;

            // Dates are kept only when both strings are non-empty; any other combination yields a
            // link with no contract dates.
            if (updateSubscription1.getContractStart() != null && updateSubscription1.getContractEnd() != null &&
                    !updateSubscription1.getContractStart().isEmpty() &&
                    !updateSubscription1.getContractEnd().isEmpty()) {
                contractStart = DateUtil.parseStringToDate(updateSubscription1.getContractStart().trim(),
                        dateFormat);
                contractEnd = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(
                        updateSubscription1.getContractEnd().trim(), dateFormat));
            }
            // Tags before building the record and ignores the call's result, so the link is
            // appended whether or not tagging succeeded.
            apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
            UserAndContentGroup userAndContentGroup = new UserAndContentGroup();
            userAndContentGroup.setCompanyId(company.getId());
            userAndContentGroup.setServiceAdminId(serviceAdminId);
            userAndContentGroup.setContentGroupId(contentGroup.getId());
            userAndContentGroup.setUserId(user.getId());

            // contractEnd is non-null whenever contractStart is, because both are assigned in the
            // same branch above.
            if (contractStart != null) {
                userAndContentGroup.setContractStart(contractStart);
                userAndContentGroup.setContractEnd(contractEnd);
            }
            userAndContentGroupList.add(userAndContentGroup);
        }
        return userAndContentGroupList;
    }

    /**
     * Copies each of a user group's content-group links into a link for one user. The service
     * admin id comes from the user, not from the group link. Links whose content group is absent
     * from contentGroups are skipped.
     */
    public List<UserAndContentGroup> addUserAndContentGroup(List<UserAndContentGroup> userAndContentGroupList,
                                                            List<UserGroupAndContentGroup> userGroupAndContentGroups,
                                                            List<ContentGroup> contentGroups,
                                                            User user, Company company) {
        for (UserGroupAndContentGroup group : userGroupAndContentGroups) {

            ContentGroup contentGroup = contentGroups.stream().filter(contentGroup1 -> contentGroup1.getId().equals(group.getContentGroupId())).findFirst().orElse(null);

            if (contentGroup == null) {
                continue;
            }
            UserAndContentGroup userAndContentGroup = new UserAndContentGroup();
            userAndContentGroup.setContentGroupId(contentGroup.getId());
            userAndContentGroup.setUserId(user.getId());
            userAndContentGroup.setCompanyId(company.getId());
            userAndContentGroup.setServiceAdminId(user.getServiceAdminId());

            // Contract dates are copied only as a pair, so a group link with just one date gives
            // the user an undated link.
            if (group.getContractStart() != null && group.getContractEnd() != null) {
                userAndContentGroup.setContractStart(group.getContractStart());
                userAndContentGroup.setContractEnd(group.getContractEnd());
            }
            // Tagging runs after the record is filled but before it is appended, once per copied
            // link, and its result is not inspected.
            apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID());
            userAndContentGroupList.add(userAndContentGroup);

        }
        return userAndContentGroupList;

    }

    /**
     * Applies CSV subscription rows to one user by content group reference code. An existing link
     * is updated in place, and a missing link is created. Returned records are not saved here.
     */
    public List<UserAndContentGroup> addAndUpdateUserContentGroup(List<Subscription> subscriptionList, User user, Company company,
                                                                  ServiceAdmin serviceAdmin, List<ContentGroup> contentGroupList) {
        List<UserAndContentGroup> userAndContentGroupList = new ArrayList<>();
        List<ContentGroup> contentGroups = new ArrayList<>();
        // Collectors.toMap throws IllegalStateException if two content groups share a ref code.
        // Keys are used untrimmed, while each row's ref below is trimmed before lookup.
        Map<String,ContentGroup> contentGroupMapByRefCode=contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getRefCode,Function.identity()));
        for (Subscription subscription : subscriptionList) {
            ContentGroup contentGroupEntity = contentGroupMapByRefCode.get(subscription.getContentGroupIdRef().trim());
            if (contentGroupEntity == null) {
                continue;
            }

            // The lookup uses the user's own service admin id, while new links below take
            // serviceAdmin.getId().
            UserAndContentGroup userAndContentGroup = userAndContentGroupService
                    .getByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserId(company.getId(), user.getServiceAdminId(), contentGroupEntity.getId(), user.getId());

            if (userAndContentGroup != null) {
                // Same merge rules as updateSubscription, except that values are trimmed first, so
                // a whitespace-only date clears the field instead of failing to parse.
                if (subscription.getStartDate() != null) {
                    if (subscription.getStartDate().trim().isEmpty()) {
                        userAndContentGroup.setContractStart(null);

                    } else {
                        Date startTime = DateUtil.parseStringToDate(subscription.getStartDate().trim(),
                                dateFormatCsv);
                        userAndContentGroup.setContractStart(startTime);
                    }
                }
                if (subscription.getEndDate() != null) {
                    if (subscription.getEndDate().trim().isEmpty()) {
                        userAndContentGroup.setContractEnd(null);
                    } else {
                        Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(
                                subscription.getEndDate().trim(), dateFormatCsv));
                        userAndContentGroup.setContractEnd(endTime);
                    }
                }

                // Checked on the merged record: a row supplying only an end date is accepted when
                // the stored link already has a start.
                if ((userAndContentGroup.getContractStart() == null && userAndContentGroup.getContractEnd() != null) ||
                        (userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() == null)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart  or ContractEnd  is null");
                }
                if (userAndContentGroup.getContractStart() != null && userAndContentGroup.getContractEnd() != null && userAndContentGroup.getContractStart().after(userAndContentGroup.getContractEnd())) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart  must be after ContractEnd");
                }
                userAndContentGroupList.add(userAndContentGroup);
            } else {
                // For a new link, exactly one null date is rejected. Two blank or empty dates give
                // an undated link, because the parse block below needs both to be non-blank.
                if ((subscription.getStartDate() == null && subscription.getEndDate() != null) || (subscription.getStartDate() != null && subscription.getEndDate() == null)) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart or ContractEnd is null");
                }
                Date contractStart = null;
                Date contractEnd = null;
                if (subscription.getStartDate() != null && subscription.getEndDate() != null
                        && !subscription.getStartDate().trim().isEmpty()
                        && !subscription.getEndDate().trim().isEmpty()) {
                    contractStart = DateUtil.parseStringToDate(subscription.getStartDate().trim(), dateFormatCsv);
                    contractEnd =
                            DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(
                                    subscription.getEndDate().trim(),
                                    dateFormatCsv));
                    // Because the end date was passed through presetToEndOfDate before this
                    // comparison, a row whose start and end strings are the same day is not
                    // rejected here.
                    if (contractStart.after(contractEnd)) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractEnd must be after ContractStart ");
                    }
                }
                UserAndContentGroup userAndContentGroupNew = new UserAndContentGroup();

                userAndContentGroupNew.setCompanyId(company.getId());
                userAndContentGroupNew.setContentGroupId(contentGroupEntity.getId());
                userAndContentGroupNew.setUserId(user.getId());
                userAndContentGroupNew.setServiceAdminId(serviceAdmin.getId());

                if (contractStart != null) {
                    userAndContentGroupNew.setContractStart(contractStart);
                    userAndContentGroupNew.setContractEnd(contractEnd);
                }
                userAndContentGroupList.add(userAndContentGroupNew);
                // Only newly created links are queued for tagging; updated links are not
                // re-tagged.
                contentGroups.add(contentGroupEntity);
            }
        }
        // Tagging is deferred until every row has passed validation, so an exception on any row
        // means no tag calls are made for this call.
        if (!contentGroups.isEmpty()) {
            contentGroups.forEach(contentGroup -> apiService.tagDataIdToNpUserId(company.getApiKey(), contentGroup.getBeNPTagDataId(), user.getBeUserID()));
        }
        // The list mixes managed records that were changed in place with new unsaved ones;
        // persisting them is left to the caller.
        return userAndContentGroupList;
    }
}
