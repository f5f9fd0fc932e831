/*
 * Implements the user group and content group link service as a Spring bean. Each method passes
 * its arguments, unchanged and in the same order, to one call on the injected repository and
 * returns that call's result. No method adds checks, mapping or transactional annotations of its
 * own. Null handling, empty-list behaviour and transaction scope are therefore whatever the
 * repository and the callers provide.
 */
package com.miritor.system.service.user_group_content_group;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.repository.UserGroupAndContentGroupRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserGroupAndContentGroupServiceImpl implements UserGroupAndContentGroupService {

    /**
     * Spring injects this through the field. Because it is non-final and package-private, a test
     * in the same package can assign a stub repository directly.
     */
    @Autowired UserGroupAndContentGroupRepository userGroupAndContentGroupRepository;

    @Override
    public void saveAndUpdateAll(List<UserGroupAndContentGroup> userGroupAndContentGroupList) {
        // Hands the whole list to the repository in a single call rather than saving each element
        // in turn.
        userGroupAndContentGroupRepository.saveAll(userGroupAndContentGroupList);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserGroupId(
            Long companyId, Long serviceAdminId, Long userGroupId) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndUserGroupId(
                companyId, serviceAdminId, userGroupId);
    }

    @Override
    public void deleteAll(List<UserGroupAndContentGroup> userGroupAndContentGroupList) {
        // Works on entity instances, so the rows must be loaded first, for example through one of
        // the getAll methods. deleteAllUserGroupAndContentGroup removes by ids instead.
        userGroupAndContentGroupRepository.deleteAll(userGroupAndContentGroupList);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserGroupIdIn(
            Long companyId, Long serviceAdminId, List<Long> userGroupIds) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndUserGroupIdIn(
                companyId, serviceAdminId, userGroupIds);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(
            Long companyId, Long serviceAdminId, Long contentGroupId) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupId(
                companyId, serviceAdminId, contentGroupId);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(
            Long companyId, Long serviceAdminId, List<Long> contentGroupIds, Long userGroupId) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(
                companyId, serviceAdminId, contentGroupIds, userGroupId);
    }

    @Override
    public List<ContentGroupRe> getListSubscription(Long userGroupId, Long companyId, Long serviceAdminId) {
        // Passes userGroupId first to match the repository's parameter order. All three arguments
        // are Long, so swapping it with companyId would still compile and would query the wrong
        // rows.
        return userGroupAndContentGroupRepository.getListSubscription(userGroupId, companyId, serviceAdminId);
    }

    @Override
    public void deleteAllUserGroupAndContentGroup(Long companyId, Long serviceAdminId, Long userGroupId, List<Long> contentGroupIds) {
        // All four arguments go through in the order received. contentGroupIds is a list, so what
        // an empty list matches is left to the repository.
        userGroupAndContentGroupRepository.deleteAllUserGroupAndContentGroup(companyId, serviceAdminId, userGroupId, contentGroupIds);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIds) {
        return userGroupAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(companyId, serviceAdminId, contentGroupIds);
    }

    @Override
    public List<UserGroupAndContentGroup> getAllByCompanyId(Long companyId) {
        return userGroupAndContentGroupRepository.findAllByCompanyId(companyId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Returns nothing, so callers cannot learn from this method how many rows the repository
        // changed.
        userGroupAndContentGroupRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void save(UserGroupAndContentGroup userGroupAndContentGroup) {
        userGroupAndContentGroupRepository.save(userGroupAndContentGroup);
    }
}
