/*
 * Implements the service admin contract by forwarding to the field-injected
 * ServiceAdminRepository, usually adding the ACTIVE status value as an extra query argument.
 * Methods that take a status parameter pass the caller's value instead, and save, saveAll and
 * deleteById apply no status at all. The paging method is the only one that builds its own query
 * inputs: a Pageable and a trimmed LIKE pattern.
 */
package com.miritor.system.service.service_admin;

import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.enumManage.DomainType;
import com.miritor.system.common.util.Constant.SentEmailType;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.repository.ServiceAdminRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import static com.miritor.system.common.util.Constant.Status.ACTIVE;

@Service
public class ServiceAdminServiceImpl implements ServiceAdminService {
    /**
     * Field-injected by Spring; the class holds no other state.
     */
    @Autowired
    ServiceAdminRepository serviceAdminRepository;

    @Override
    public ServiceAdmin getByPathAndCompanyId(String path, Long companyId) {
        // Only an ACTIVE admin at this path in the given company is matched; inactive rows with
        // the same path are ignored.
        return serviceAdminRepository.findByPathAndCompanyIdAndStatus(path, companyId, ACTIVE.getValue());
    }

    @Override
    public ServiceAdmin getByNameAndCompanyId(String username, Long companyId) {
        return serviceAdminRepository.findByNameAndCompanyIdAndStatus(username, companyId, ACTIVE.getValue());
    }

    @Override
    public ServiceAdmin getByEmailAndCompanyId(String email, Long companyId) {
        return serviceAdminRepository.findByEmailAndCompanyIdAndStatus(email, companyId, ACTIVE.getValue());
    }

    @Override
    public ServiceAdmin getByIdAndCompanyId(Long serviceAdminId, Long companyId) {
        // Not matched when the id exists but belongs to another company or its status is not
        // ACTIVE.
        return serviceAdminRepository.findByIdAndCompanyIdAndStatus(serviceAdminId, companyId, ACTIVE.getValue());
    }

    @Override
    public void save(ServiceAdmin serviceAdmin) {
        serviceAdminRepository.save(serviceAdmin);
    }

    @Override
    public void saveAll(List<ServiceAdmin> serviceAdminList) {
        serviceAdminRepository.saveAll(serviceAdminList);
    }

    @Override
    public Page<ServiceAdmin> getListServiceAdminPagingAndCompanyId(Long companyId, String searchKey, int page, int size, boolean isAsc) {
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // Results are always ordered by createdDate; isAsc only flips the direction.
        String sort = "createdDate";
        // page is 1-based, so page 2 with size 20 becomes index 1, rows 21 to 40. Page 0 or size 0
        // makes PageRequest.of throw IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);
        // searchKey is trimmed and then wrapped in %, so "  bob " becomes %bob%. A null searchKey
        // throws NullPointerException here.
        return serviceAdminRepository.getListServiceAdminPagingAndCompanyId(companyId, ACTIVE.getValue(), "%"+searchKey.trim()+"%", pageable);
    }

    @Override
    public List<ServiceAdmin> getByIdIn(List<Long> serviceAdminIds) {
        return serviceAdminRepository.findByIdInAndStatus(serviceAdminIds, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByIdInAndCompanyId(List<Long> serviceAdminIds, Long companyId) {
        return serviceAdminRepository.findByIdInAndCompanyIdAndStatus(serviceAdminIds, companyId, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getAll() {
        // Despite the name, only ACTIVE admins are returned; getByStatus reads any status.
        return serviceAdminRepository.findByStatus(ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByCompanyId(Long companyId) {
        return serviceAdminRepository.findByCompanyIdAndStatus(companyId, ACTIVE.getValue());
    }

    @Override
    public void deleteById(Long serviceAdminId) {
        // Deletes by id without the company or status check that the lookups use.
        serviceAdminRepository.deleteById(serviceAdminId);
    }

    @Override
    public List<ServiceAdmin> getByPathInAndCompanyId(List<String> paths, Long companyId) {
        return serviceAdminRepository.findByPathInAndCompanyIdAndStatus(paths, companyId, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByAccountTypeIsNull() {
        return serviceAdminRepository.findByStatusAndAccountTypeIsNull(ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByAccountTypeAndStatus(AccountType accountType, int status) {
        // The caller's status is used as given, so this can return admins that are not ACTIVE.
        return serviceAdminRepository.findByAccountTypeAndStatus(accountType, status);
    }

    @Override
    public ServiceAdmin getByPathAndDomainType(String path, DomainType domainType) {
        // findFirst yields one admin even if several active ones share the path and domain type.
        return serviceAdminRepository.findFirstByPathAndDomainTypeAndStatus(path, domainType, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByServiceIdRefInAndCompanyId(List<String> serviceIdRefList, Long companyId) {
        return serviceAdminRepository.findByServiceIdRefInAndCompanyIdAndStatus(serviceIdRefList, companyId, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByServiceIdRefIsNull() {
        return serviceAdminRepository.findByStatusAndServiceIdRefIsNull(ACTIVE.getValue());
    }

    @Override
    public ServiceAdmin getByServiceIdRefAndCompanyIdAndStatus(String serviceIdRef, Long companyId, int status) {
        return serviceAdminRepository.findByServiceIdRefAndCompanyIdAndStatus(serviceIdRef, companyId, status);
    }

    @Override
    public List<ServiceAdmin> getAllByStatusAndCustomNameIsNotNull(int status) {
        return serviceAdminRepository.findAllByStatusAndCustomNameIsNotNull(status);
    }

    @Override
    public List<ServiceAdmin> getAllByCompanyIdInAndStatus(List<Long> companyIdList, int status) {
        // Status is the caller's value; a company in the list with no matching admins simply adds
        // nothing to the result.
        return serviceAdminRepository.findAllByCompanyIdInAndStatus(companyIdList, status);
    }

    @Override
    public List<ServiceAdmin> getByAccountTypeAndIsActiveForgotPassword(AccountType accountType, boolean isActiveForgotPassword) {
        return serviceAdminRepository.findByAccountTypeAndIsActiveForgotPasswordAndStatus(accountType, isActiveForgotPassword, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByIsEncrypt(boolean isEncrypt) {
        return serviceAdminRepository.findByIsEncryptAndStatus(isEncrypt, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getServiceAdminCustomSendEmailRegisterNotExist() {
        // The email type is fixed to REGISTER_USER; getServiceAdminCustomSendEmailTypeNotExist
        // below takes the type from the caller.
        return serviceAdminRepository.getServiceAdminCustomSendEmailRegisterNotExist(SentEmailType.REGISTER_USER.getValue(), ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getServiceAdminCustomSendEmailTypeNotExist(SentEmailType sentEmailType) {
        // Passes the chosen type's value, ACTIVE, and a constant true to the repository query,
        // which defines what true selects.
        return serviceAdminRepository.getServiceAdminCustomSendEmailTypeNotExist(sentEmailType.getValue(), ACTIVE.getValue(), true);
    }

    @Override
    public List<ServiceAdmin> getAllByNotHaveSearchBoxHashTag() {
        // The true argument reaches the repository query unchanged; its meaning is set there.
        return serviceAdminRepository.findAllByNothaveSearchBoxHashTag(true, ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getAllByNotHaveHashTagSetting() {
        return serviceAdminRepository.findAllByNotHaveHashTagSetting(ACTIVE.getValue());
    }

    @Override
    public List<ServiceAdmin> getByStatus(int status) {
        // Unlike getAll, the status here comes from the caller, so passing ACTIVE's value gives
        // the same rows as getAll.
        return serviceAdminRepository.findByStatus(status);
    }

    @Override
    public List<ServiceAdmin> getAllServiceAdminByNotHaveSeoSettings() {
        // Only ACTIVE admins are considered; the SEO settings condition itself lives in the
        // repository query.
        return serviceAdminRepository.findServiceAdminsNotHaveSeoSettings(ACTIVE.getValue());
    }
}
