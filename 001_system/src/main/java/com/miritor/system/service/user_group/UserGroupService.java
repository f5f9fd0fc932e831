/*
 * Declares user group operations, most of them scoped by company id and service admin id. They
 * include a paged search, lookups by id, name, reference code, login option and default flag, and
 * bulk save. The implementation fixes the status to ACTIVE on most lookups. The RefCodeIsNull
 * finders omit status, and the two CompanyIdIn status finders take it from the caller.
 */
package com.miritor.system.service.user_group;

import com.miritor.system.entity.UserGroup;

import java.util.List;

import org.springframework.data.domain.Page;

public interface UserGroupService {
    UserGroup saveAndUpdate(UserGroup userGroup);

    UserGroup getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * page is 1-based, because the implementation subtracts one before building the request.
     * Results are sorted by createdDate in the direction isAsc selects, and searchKey is matched
     * as a substring.
     */
    Page<UserGroup> getUserGroupsByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey);

    UserGroup getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId);

    List<UserGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<UserGroup> saveAll(List<UserGroup> userGroups);

    Long findMaxId();

    List<UserGroup> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids,Long companyId, Long serviceAdminId);

    List<UserGroup> getAllByCompanyIdAndServiceAdminIdAndOptionLogin(Long companyId, Long serviceAdminId, int optionLogin);

    UserGroup getByRefCodeAndCompanyIdAndServiceAdminId(String refCode, long companyId, long serviceAdminId);

    List<UserGroup> getAllByCompanyIdAndRefCodeIsNull(Long companyId);

    List<UserGroup> getAllByCompanyIdInAndRefCodeIsNull(List<Long> companyIds);

    UserGroup getById(Long id);

    List<UserGroup> getAllByIdInAndCompanyId(List<Long> ids, Long companyId);

    List<UserGroup> getByCompanyId(Long companyId);

    List<UserGroup> getAllByCompanyIdAndServiceAdminIdAndIsDefault(Long companyId, Long serviceAdminId, boolean isDefault);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Returns true when the company has an active default group whose serviceAdminId is 0.
     */
    boolean checkUserGroupDefaultNullServiceAdminId(Long companyId);

    UserGroup getFirstByCompanyIdAndServiceAdminIdAndIsDefault(Long companyId, Long serviceAdminId, boolean isDefault);

    List<UserGroup> getAllByCompanyIdInAndStatusAndIsDefault(List<Long> companyIds, int status, boolean isDefault);

    List<UserGroup> getByCompanyIdInAndStatus(List<Long> companyIds, int status);
}
