/*
 * Declares the operations on links between users and content groups. Most of them narrow rows by
 * company id and service admin id, and the implementation passes each call on to a repository.
 * Lookups take either a single id or a list for IN-style matching. The write operations are batch
 * save, batch delete, delete by user ids, and reassigning the service admin of all links in a
 * company.
 */
package com.miritor.system.service.user_content_group;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserAndContentGroup;

import java.util.List;

public interface UserAndContentGroupService {

    void saveAndUpdateAll(List<UserAndContentGroup> userAndContentGroups);


    List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserId(Long companyId,    Long serviceAdminId, Long userId);

    void deleteAll(List<UserAndContentGroup> userAndContentGroups);


    List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserIdIn(Long companyId,Long serviceAdminId,  List<Long> userIds);

    List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId,Long serviceAdminId,  Long contentGroupId);
    /**
     * Removes one user's links to the listed content groups within one company and service admin,
     * working from ids rather than from loaded entities as deleteAll does.
     */
    void deleteAllUserAndContentGroup(Long companyId,Long serviceAdminId,   Long userId, List<Long> contentGroupIds);

    List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Returns ContentGroupRe response rows, not entities, and takes userId first, unlike the
     * companyId-first order of the other methods.
     */
    List<ContentGroupRe> getListSubscription(Long userId, Long companyId, Long serviceAdminId);

    UserAndContentGroup getByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserId(Long companyId,  Long serviceAdminId, Long contentGroupId, Long userId);

    List<UserAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(Long companyId,Long serviceAdminId,  Long userId, List<Long> contentGroupIds);

    List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId,List<Long> contentGroupIds);

    List<UserAndContentGroup> getAllByCompanyId(Long companyId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByUserIdIn(List<Long> userIds);
}
