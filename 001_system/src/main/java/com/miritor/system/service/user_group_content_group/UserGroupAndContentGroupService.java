/*
 * Declares the operations on link records that tie a user group to a content group. Most lookups
 * are narrowed by a company id and a service admin id. Links are written and removed either as
 * whole lists or one at a time. One query returns ContentGroupRe response objects rather than link
 * entities.
 */
package com.miritor.system.service.user_group_content_group;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserGroupAndContentGroup;

import java.util.List;

public interface UserGroupAndContentGroupService {
    void saveAndUpdateAll(List<UserGroupAndContentGroup> userGroupAndContentGroupList);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserGroupId(
            Long companyId, Long serviceAdminId, Long userGroupId);

    void deleteAll(List<UserGroupAndContentGroup> userGroupAndContentGroup);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserGroupIdIn(
            Long companyId, Long serviceAdminId, List<Long> userGroupId);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(
            Long companyId, Long serviceAdminId, Long contentGroupId);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(
            Long companyId, Long serviceAdminId, List<Long> contentGroupIds, Long userGroupId);

    /**
     * Takes userGroupId first, ahead of the company and service admin ids, unlike the other
     * lookups here.
     */
    List<ContentGroupRe> getListSubscription(Long userGroupId, Long companyId, Long serviceAdminId);

    /**
     * Removes rows by ids rather than by entity objects. The user group id comes before the
     * content group id list, the reverse of the getAll...ContentGroupIdInAndUserGroupId lookup.
     */
    void deleteAllUserGroupAndContentGroup(
            Long companyId, Long serviceAdminId, Long userGroupId, List<Long> contentGroupIds);

    List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<Long> contentGroupIds);

    List<UserGroupAndContentGroup> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void save(UserGroupAndContentGroup userGroupAndContentGroup);
}
