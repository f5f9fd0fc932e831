/*
 * Spring service that implements the user-to-content-group interface by passing every argument
 * straight to UserAndContentGroupRepository. It adds no filtering, validation or status constant
 * of its own. Results, including empty lists, come back exactly as the repository returns them.
 * Unlike the coupon and user group services, none of these calls appends a status value, so this
 * class does not exclude inactive rows.
 */
package com.miritor.system.service.user_content_group;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.repository.UserAndContentGroupRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserContentGroupServiceImpl implements UserAndContentGroupService {

    /**
     * Spring fills this field by injection; if the class is created with new outside the
     * container, the field stays null and every method throws NullPointerException.
     */
    @Autowired
    UserAndContentGroupRepository userAndContentGroupRepository;

    @Override
    public void saveAndUpdateAll(List<UserAndContentGroup> userAndContentGroups) {
        // Spring Data's saveAll inserts entities it treats as new and merges those that already
        // exist, so one call covers both creating and updating links.
        userAndContentGroupRepository.saveAll(userAndContentGroups);
    }

    @Override
    public List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserId(Long companyId,    Long serviceAdminId, Long userId) {
        return userAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndUserId(companyId, serviceAdminId, userId);
    }

    @Override
    public void deleteAll(List<UserAndContentGroup> userAndContentGroups) {
        userAndContentGroupRepository.deleteAll(userAndContentGroups);
    }


    @Override
    public List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserIdIn(Long companyId,Long serviceAdminId, List<Long> userIds) {
        return userAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndUserIdIn(companyId, serviceAdminId, userIds);
    }

    @Override
    public List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId,Long serviceAdminId, Long contentGroupId) {
        return userAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupId(companyId, serviceAdminId, contentGroupId);
    }

    @Override
    public void deleteAllUserAndContentGroup(Long companyId,Long serviceAdminId,  Long userId, List<Long> contentGroupIds) {
        userAndContentGroupRepository.deleteAllUserAndContentGroup(companyId, serviceAdminId, userId, contentGroupIds);
    }

    @Override
    public List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return userAndContentGroupRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<ContentGroupRe> getListSubscription(Long userId,Long companyId, Long serviceAdminId) {
        // Arguments keep the interface's userId, companyId, serviceAdminId order. All three are
        // Long, so swapping any of them would still compile but would query the wrong columns.
        return userAndContentGroupRepository.getListSubscription(userId,companyId,serviceAdminId);
    }

    @Override
    public UserAndContentGroup getByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserId(Long companyId,  Long serviceAdminId, Long contentGroupId, Long userId) {
        return userAndContentGroupRepository.findByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserId(companyId, serviceAdminId, contentGroupId, userId);
    }

    @Override
    public List<UserAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(Long companyId,Long serviceAdminId,  Long userId, List<Long> contentGroupIds) {
        return userAndContentGroupRepository.findByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(companyId, serviceAdminId, userId, contentGroupIds);
    }

    @Override
    public List<UserAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId,List<Long> contentGroupIds) {
        return userAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(companyId, serviceAdminId, contentGroupIds);
    }

    @Override
    public List<UserAndContentGroup> getAllByCompanyId(Long companyId) {
        return userAndContentGroupRepository.findAllByCompanyId(companyId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Reassigns the service admin id on a whole company's links in one repository call,
        // without loading or re-saving entities in this class.
        userAndContentGroupRepository.updateServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public void deleteByUserIdIn(List<Long> userIds) {
        // Only user ids are passed, so this delete is not limited to any company or service admin.
        userAndContentGroupRepository.deleteByUserIdIn(userIds);
    }
}
