/*
 * Spring service that implements the user group interface over UserGroupRepository. Most lookups
 * append Constant.Status.ACTIVE, so callers see only active groups. The RefCodeIsNull finders pass
 * no status, and the two CompanyIdIn status finders pass the caller's value. The paged search is
 * the only method with logic of its own: it turns a 1-based page, a sort flag and a raw search key
 * into a Spring Data Pageable and a LIKE pattern before querying.
 */
package com.miritor.system.service.user_group;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.repository.UserGroupRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class UserGroupServiceImpl implements UserGroupService {
    @Autowired
    UserGroupRepository userGroupRepository;

    @Override
    public UserGroup saveAndUpdate(UserGroup userGroup) {
        return userGroupRepository.save(userGroup);
    }

    @Override
    public UserGroup getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return userGroupRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public Page<UserGroup> getUserGroupsByCompanyIdAndServiceAdminId(Long companyId,  Long serviceAdminId,int page, int size, boolean isAsc, String searchKey) {
        // When isAsc is true the oldest createdDate comes first; when it is false the newest comes
        // first.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "createdDate";
        // Callers count pages from 1 while PageRequest counts from 0, so page 1 becomes index 0,
        // and page 3 with size 20 covers rows 40 to 59. A page of 0 or less, or a size below 1,
        // makes PageRequest.of throw IllegalArgumentException.
        Pageable pageable = PageRequest.of(
                page - 1,
                size,
                direction,
                sort);

        // searchKey is trimmed and wrapped in % wildcards, so " abc " becomes %abc%. A null
        // searchKey throws NullPointerException at trim.
        return userGroupRepository.findUserGroupsByCompanyIdAndServiceAdminIdAndStatus(companyId,serviceAdminId, Constant.Status.ACTIVE.getValue(), "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public UserGroup getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId,Long serviceAdminId) {
        // Unlike the search key above, the name is passed to the repository as given, without
        // trimming.
        return userGroupRepository.findByNoCaseSensitiveNameAndCompanyIdAndServiceAdminIdAndStatus(name, companyId, serviceAdminId,  Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByCompanyIdAndServiceAdminId(Long companyId,Long serviceAdminId) {
        return userGroupRepository.findAllByCompanyIdAndServiceAdminIdAndStatusOrderByCreatedDateDesc(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> saveAll(List<UserGroup> userGroups) {
        // The cast needs the repository's saveAll to return a List instance at runtime. Callers
        // should use the returned entities, which may be different instances from those passed in.
        return (List<UserGroup>) userGroupRepository.saveAll(userGroups);
    }

    @Override
    public Long findMaxId() {
        return userGroupRepository.findMaxId();
    }

    @Override
    public List<UserGroup> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return userGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(ids, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByIdInAndCompanyId(List<Long> ids, Long companyId) {
        return userGroupRepository.findAllByIdInAndCompanyIdAndStatus(ids, companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getByCompanyId(Long companyId) {
        return userGroupRepository.findAllByCompanyIdAndStatus(companyId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByCompanyIdAndServiceAdminIdAndIsDefault(Long companyId, Long serviceAdminId, boolean isDefault) {
        return userGroupRepository.findAllByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(companyId, serviceAdminId, isDefault, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByCompanyIdAndServiceAdminIdAndOptionLogin(Long companyId, Long serviceAdminId,int optionLogin) {
        return userGroupRepository.findAllByCompanyIdAndServiceAdminIdAndOptionLoginAndStatus(companyId, serviceAdminId, optionLogin, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public UserGroup getByRefCodeAndCompanyIdAndServiceAdminId(String refCode, long companyId,long serviceAdminId) {
        return userGroupRepository.findByRefCodeAndCompanyIdAndServiceAdminIdAndStatus(refCode, companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByCompanyIdAndRefCodeIsNull(Long companyId) {
        // No status argument is passed, so unlike the other company lookups this one does not
        // restrict results to ACTIVE.
        return userGroupRepository.findAllByCompanyIdAndRefCodeIsNull(companyId);
    }

    @Override
    public List<UserGroup> getAllByCompanyIdInAndRefCodeIsNull(List<Long> companyIds) {
        return userGroupRepository.findAllByCompanyIdInAndRefCodeIsNull(companyIds);
    }

    @Override
    public UserGroup getById(Long id) {
        // Looks up by id alone across all companies, but passes ACTIVE as the status.
        return userGroupRepository.findByIdAndStatus(id, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        userGroupRepository.updateServiceAdminId(companyId,serviceAdminId,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public boolean checkUserGroupDefaultNullServiceAdminId(Long companyId) {
        // Asks whether at least one active default group exists for the company whose
        // serviceAdminId equals 0L. The comparison is with the value 0, not with a database null.
        return userGroupRepository.existsByCompanyIdAndIsDefaultAndStatusAndServiceAdminId(companyId,true,Constant.Status.ACTIVE.getValue(),0L);
    }

    @Override
    public UserGroup getFirstByCompanyIdAndServiceAdminIdAndIsDefault(Long companyId, Long serviceAdminId, boolean isDefault) {
        return userGroupRepository.findFirstByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(companyId,serviceAdminId,isDefault,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<UserGroup> getAllByCompanyIdInAndStatusAndIsDefault(List<Long> companyIds, int status, boolean isDefault) {
        // Here the status comes from the caller, instead of the fixed ACTIVE used by the
        // single-company lookups.
        return userGroupRepository.findAllByCompanyIdInAndStatusAndIsDefault(companyIds,status,isDefault);
    }

    @Override
    public List<UserGroup> getByCompanyIdInAndStatus(List<Long> companyIds, int status) {
        return userGroupRepository.findByCompanyIdInAndStatus(companyIds,status);
    }
}
