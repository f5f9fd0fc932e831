/*
 * Contract for finding and persisting service admins. They can be looked up by path, name, email,
 * id, service id reference, company, account type or status, and several bulk selections keep
 * their conditions in ServiceAdminRepository.
 */
package com.miritor.system.service.service_admin;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ServiceAdmin;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ServiceAdminService {
    /**
     * In the implementation, the single lookups by path, name, email and id also require ACTIVE
     * status, so inactive admins are not found.
     */
    ServiceAdmin getByPathAndCompanyId(String path, Long companyId);
    ServiceAdmin getByNameAndCompanyId(String name, Long companyId);
    ServiceAdmin getByEmailAndCompanyId(String email, Long companyId);
    ServiceAdmin getByIdAndCompanyId(Long id, Long companyId);
    void save(ServiceAdmin serviceAdmin);
    void saveAll(List<ServiceAdmin> serviceAdminList);
    /**
     * page is 1-based, and searchKey must not be null because the implementation trims it before
     * building a contains pattern.
     */
    Page<ServiceAdmin> getListServiceAdminPagingAndCompanyId(Long companyId, String searchKey, int page, int limit, boolean isAsc);
    List<ServiceAdmin> getByIdIn(List<Long> serviceAdminIds);
    List<ServiceAdmin> getByIdInAndCompanyId(List<Long> serviceAdminIds, Long companyId);
    /**
     * The implementation returns only ACTIVE admins.
     */
    List<ServiceAdmin> getAll();
    List<ServiceAdmin> getByCompanyId(Long companyId);
    void deleteById(Long serviceAdminId);
    List<ServiceAdmin> getByPathInAndCompanyId(List<String> path, Long companyId);
    List<ServiceAdmin> getByAccountTypeIsNull();
    /**
     * Here status is the caller's value rather than being fixed to ACTIVE as in most lookups; the
     * same holds for the status parameters below.
     */
    List<ServiceAdmin> getByAccountTypeAndStatus(AccountType accountType, int status);
    ServiceAdmin getByPathAndDomainType(String path, DomainType domainType);

    List<ServiceAdmin> getByServiceIdRefInAndCompanyId(List<String> serviceIdRef, Long companyId);
    List<ServiceAdmin> getByServiceIdRefIsNull();
    ServiceAdmin getByServiceIdRefAndCompanyIdAndStatus(String serviceIdRef, Long companyId, int status);
    List<ServiceAdmin> getAllByStatusAndCustomNameIsNotNull(int status);
    List<ServiceAdmin> getAllByCompanyIdInAndStatus(List<Long> companyIds, int status);
    List<ServiceAdmin> getByAccountTypeAndIsActiveForgotPassword(AccountType accountType, boolean isActiveForgotPassword);

    List<ServiceAdmin> getByIsEncrypt(boolean isEncrypt);
    List<ServiceAdmin> getServiceAdminCustomSendEmailRegisterNotExist();
    List<ServiceAdmin> getServiceAdminCustomSendEmailTypeNotExist(Constant.SentEmailType sentEmailType);

    List<ServiceAdmin> getAllByNotHaveSearchBoxHashTag();
    List<ServiceAdmin> getAllByNotHaveHashTagSetting();
    List<ServiceAdmin> getByStatus(int status);

    List<ServiceAdmin> getAllServiceAdminByNotHaveSeoSettings();
}
