/*
 * Provides REST endpoints for managing sort options, each record scoped by company id, service
 * admin id and type, plus a public listing and a bulk reset. Every admin endpoint except the reset
 * loads the caller's active company and runs the role check first. It then reads or writes sort
 * fields only through SortFieldService lookups keyed by the caller's own ids. Records in one scope
 * carry ordinal numbers 1..n: create appends at n+1, delete renumbers the rest, and a bulk
 * endpoint reassigns the whole order. For the home type, making one record the default sort clears
 * that flag on every other record in the scope and resets their direction.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.SortBy;
import com.miritor.system.common.util.Constant.SortFieldType;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.SortFieldResponse;
import com.miritor.system.controller.model.request.OrdinalNumber;
import com.miritor.system.controller.model.request.OrdinalNumberRequest;
import com.miritor.system.controller.model.request.SortFieldRequest;
import com.miritor.system.controller.model.request.UpdateSortFieldRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SortField;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.sort_field.SortFieldService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under /api/v1/sort-field, and responses are built through responseUtil, which
 * comes from AbstractBaseController.
 */
@RestController
@RequestMapping(value = "/api/v1/sort-field")
public class SortFieldController extends AbstractBaseController {

    /**
     * Services and helpers are field-injected by Spring and shared by every request, so the
     * controller holds no per-request state of its own.
     */
    @Autowired
    SortFieldService sortFieldService;

    @Autowired
    CompanyService companyService;

    @Autowired
    ServiceAdminService serviceAdminService;

    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    @Autowired
    private CompanyHelper companyHelper;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createSortField(@Valid @RequestBody SortFieldRequest request,
                                                           @AuthSession AuthUser authUser) {
        // Only an active company is accepted; a missing or inactive one ends the request with
        // ERR_COMPANY_NOT_FOUND before any sort field is read.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // Runs before any sort-field lookup or write, so no data is touched unless this check
        // returns normally.
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The results of these two calls are discarded; they are kept only for whatever checks
        // getEnum performs on the type and field codes.
        SortFieldType.getEnum(request.getType());
        SortBy.getEnum(request.getField());
        // A field may appear only once within the same company, service admin and type, so a
        // second record for the same field is rejected.
        SortField sortFieldExisted = sortFieldService.getByFieldAndCompanyIdAndServiceAdminIdAndType(request.getField(), authUser.getCompanyId(), authUser.getServiceAdminId(), request.getType());
        ValidatorUtil.mustNull(sortFieldExisted, APIStatus.ERR_SORT_FIELD_EXISTED);
        // Title uniqueness is checked on the trimmed title, which is the same value stored below,
        // so "Name" and " Name " count as duplicates.
        SortField titleExisted = sortFieldService.getByTitleAndCompanyIdAndServiceAdminIdAndType(request.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId(), request.getType());
        ValidatorUtil.mustNull(titleExisted, APIStatus.ERR_TITLE_ALREADY_EXISTED);
        List<SortField> sortFields = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), request.getType());
        // The new record is appended after the existing ones: with three records in the scope it
        // gets ordinal 4. This relies on the scope being numbered 1..n, which delete keeps by
        // renumbering.
        int ordinalNumber = sortFields.size() + 1;
        SortField sortField = new SortField();
        // Defaults for a new record: not the default sort, ascending direction.
        boolean isSortFieldDefault = false;
        boolean isAcsDefault = true;
        sortField.setOrdinalNumber(ordinalNumber);
        sortField.setCompanyId(authUser.getCompanyId());
        sortField.setServiceAdminId(authUser.getServiceAdminId());
        sortField.setField(request.getField());
        sortField.setType(request.getType());
        sortField.setTitle(request.getTitle().trim());
        // User-created records are stored with the default flag false, while records built by the
        // reset helper get true.
        sortField.setDefault(false);
        // Only the home type honours the requested flags. Any other type is always stored with
        // sortFieldDefault false and acsDefault true.
        if (request.getType() == Constant.SortFieldType.SORT_FIELD_HOME.getValue()) {
            if (request.getIsSortFieldDefault() != null) isSortFieldDefault = request.getIsSortFieldDefault();
            // The requested direction is used only when the record is also made the default. For
            // example, isSortFieldDefault=false with isAcsDefault=false still stores ascending.
            if (isSortFieldDefault && request.getIsAcsDefault() != null) isAcsDefault = request.getIsAcsDefault();
        }
        sortField.setSortFieldDefault(isSortFieldDefault);
        // Keeps at most one default per scope: every other record of the same company, service
        // admin and type loses the flag before the new record is saved.
        if (sortField.isSortFieldDefault()) {
            List<SortField> sortFieldList = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), request.getType());
            sortFieldList.removeIf(candidate -> candidate.getId().equals(sortField.getId()));
            if (!sortFieldList.isEmpty()) {
                // Each demoted record gets a fixed direction: descending for the create-date field
                // and ascending for every other field.
                sortFieldList.forEach(item -> {
                    item.setSortFieldDefault(false);
                    item.setAcsDefault(true);
                    if (SortBy.CREATE_DATE.getValue() == item.getField()) {
                        item.setAcsDefault(false);
                    }
                });
                // The demoted records are saved before the new record, so both changes are written
                // within the same request.
                sortFieldService.saveAll(sortFieldList);
            }
        }
        sortField.setAcsDefault(isAcsDefault);
        sortFieldService.saveAndUpdate(sortField);
        return this.responseUtil.successResponse(sortField);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateSortField(@PathVariable("id") Long id,
                                                           @Valid @RequestBody UpdateSortFieldRequest request,
                                                           @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The lookup includes the caller's company and service admin, so an id belonging to
        // another tenant yields ERR_SORT_FIELD_NOT_FOUND rather than another tenant's record.
        SortField sortField = sortFieldService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(sortField, APIStatus.ERR_SORT_FIELD_NOT_FOUND);
        // A null, blank or unchanged trimmed title leaves the stored title as it is.
        if (request.getTitle() != null && !request.getTitle().trim().isEmpty() && !request.getTitle().trim().equals(sortField.getTitle())) {
            SortField titleExisted = sortFieldService.getByTitleAndCompanyIdAndServiceAdminIdAndType(request.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId(), sortField.getType());
            // A hit on the record being edited is not a conflict; only another record with the
            // same title in this scope is rejected.
            if (titleExisted != null && !sortField.getId().equals(titleExisted.getId())) {
                throw new ApplicationException(APIStatus.ERR_TITLE_ALREADY_EXISTED);
            }
            sortField.setTitle(request.getTitle().trim());
        }
        // A field of 0 means "leave the field unchanged". The record's type is never changed here,
        // so the duplicate lookup uses the stored type.
        if (request.getField() != 0 && request.getField() != sortField.getField()) {
            SortBy.getEnum(request.getField());
            SortField sortFieldExisted = sortFieldService.getByFieldAndCompanyIdAndServiceAdminIdAndType(request.getField(), authUser.getCompanyId(), authUser.getServiceAdminId(), sortField.getType());
            ValidatorUtil.mustNull(sortFieldExisted, APIStatus.ERR_SORT_FIELD_EXISTED);
            sortField.setField(request.getField());
        }
        // Direction and default settings are applied only to home-type records; for any other type
        // they are ignored.
        if (sortField.getType() == Constant.SortFieldType.SORT_FIELD_HOME.getValue()) {
            // The requested direction is applied first; the branch below may replace it when the
            // default flag actually changes.
            sortField.setAcsDefault(request.getIsAcsDefault());
            // Acts only when the flag is supplied and differs from the stored value, so resending
            // the current state leaves the other records untouched.
            if (request.getIsSortFieldDefault() != null && sortField.isSortFieldDefault() != request.getIsSortFieldDefault()) {
                sortField.setSortFieldDefault(request.getIsSortFieldDefault());
                if (sortField.isSortFieldDefault()) {
                    List<SortField> sortFieldList = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), sortField.getType());
                    // Excludes the record being edited, so it keeps the default flag just set
                    // while the rest of the scope is demoted.
                    sortFieldList.removeIf(candidate -> candidate.getId().equals(sortField.getId()));
                    if (!sortFieldList.isEmpty()) {
                        sortFieldList.forEach(item -> {
                            System.out.println(item.getId());
                            item.setSortFieldDefault(false);
                            item.setAcsDefault(true);
                            if (SortBy.CREATE_DATE.getValue() == item.getField()) {
                                item.setAcsDefault(false);
                            }
                        });
                        sortFieldService.saveAll(sortFieldList);
                    }
                    // Re-applies the requested direction to the newly promoted record after the
                    // rest of the scope has been reset.
                    sortField.setAcsDefault(request.getIsAcsDefault());
                } else {
                    // When the record stops being the default, the requested direction is ignored
                    // and it falls back to the fixed rule. For example, a create-date record
                    // becomes descending and a title record ascending.
                    if (SortBy.CREATE_DATE.getValue() == sortField.getField()) {
                        sortField.setAcsDefault(false);
                    } else {
                        sortField.setAcsDefault(true);
                    }
                }

            }
        }
        sortFieldService.saveAndUpdate(sortField);
        return this.responseUtil.successResponse(sortField);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetailSortField(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Same tenant-scoped lookup as update, so only the caller's own records can be viewed.
        SortField sortField = sortFieldService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(sortField, APIStatus.ERR_SORT_FIELD_NOT_FOUND);
        return this.responseUtil.successResponse(sortField);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteSortField(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        SortField sortField = sortFieldService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(sortField, APIStatus.ERR_SORT_FIELD_NOT_FOUND);
        // After the delete, the remaining records of the deleted record's type are reloaded; the
        // type is still read from the in-memory entity.
        sortFieldService.delete(sortField);
        List<SortField> sortFields = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), sortField.getType());
        // Renumbers 1..n in the order the service returns them, closing the gap. For example, four
        // records with one deleted end up numbered 1, 2 and 3.
        for (int i = 0; i < sortFields.size(); i++) {
            SortField current = sortFields.get(i);
            current.setOrdinalNumber(i + 1);
        }
        sortFieldService.saveAll(sortFields);
        return this.responseUtil.successResponse("DELETE OK");
    }

    /**
     * Carries no role check. The tenant comes from the domain and the optional path, not from a
     * session.
     */
    @RequestMapping(path = "/public", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListSortField(@RequestParam(name = "domain") String domain,
                                                            @RequestParam(name = "path", required = false, defaultValue = "") String path,
                                                            @RequestParam(name = "type", required = false) Integer type) {
        // The type is checked only when it is given; a null type is passed to the filter as is.
        if (type != null) {
            SortFieldType.getEnum(type);
        }
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        // The first value of the pair is the company and the second is the service admin; both are
        // used directly for the filter.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();
        List<SortField> sortFields = sortFieldService.getSortFieldFilter(company.getId(), serviceAdmin.getId(), type);
        List<SortFieldResponse> responses = new ArrayList<>();
        sortFields.forEach(sortField -> {
            SortFieldResponse response = new SortFieldResponse();
            response.setId(sortField.getId());
            // The stored field code is passed through SortBy.getEnum before its value is returned.
            response.setField(SortBy.getEnum(sortField.getField()).getValue());
            response.setOrdinalNumber(sortField.getOrdinalNumber());
            response.setCompanyId(sortField.getCompanyId());
            response.setTitle(sortField.getTitle());
            response.setType(sortField.getType());
            response.setSortFieldDefault(sortField.isSortFieldDefault());
            response.setAcsDefault(sortField.isAcsDefault());
            responses.add(response);
        });
        return this.responseUtil.successResponse(responses);
    }

    //sort
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateOrdinalNumber(@RequestBody @Valid OrdinalNumberRequest ordinalNumberRequest,
                                                               @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The result is discarded; only whatever checks getEnum performs on the type apply.
        SortFieldType.getEnum(ordinalNumberRequest.getType());
        List<SortField> sortFieldList = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), ordinalNumberRequest.getType());
        // Reordering an empty scope is rejected; there has to be at least one record of this type
        // to reorder.
        if (sortFieldList == null || sortFieldList.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_SORT_FIELD_NOT_FOUND);
        }
        // Duplicate ordinal numbers are collapsed here, so a later size comparison can detect
        // them.
        List<Integer> ordinalNumberIds = ordinalNumberRequest.getOrdinalNumbers().stream().map(OrdinalNumber::getOrdinalNumber).distinct().collect(Collectors.toList());
        for (Integer ordinalNumber : ordinalNumberIds) {
            // Every ordinal must lie in 1..n for the scope's size n. With three records, 0 and 4
            // are both rejected.
            if (ordinalNumber < 1 || ordinalNumber > sortFieldList.size()) {
                throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
            }
        }
        List<Long> ids = ordinalNumberRequest.getOrdinalNumbers().stream().map(OrdinalNumber::getId).collect(Collectors.toList());
        // This lookup is limited by company and service admin but not by type.
        List<SortField> sortFields = sortFieldService.getAllByIdInAndCompanyIdAndServiceAdminId(ids, authUser.getCompanyId(), authUser.getServiceAdminId());
        // The request must name every record exactly once and use distinct ordinals. For example,
        // with three records, [(a,1),(b,1),(c,2)] yields two distinct ordinals against three ids
        // and is rejected.
        if (ids.size() != sortFields.size() || sortFields.size() != sortFieldList.size() || ordinalNumberIds.size() != ids.size()) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }
        // Each requested pair is matched to its loaded entity by id; the whole reordered list is
        // then saved in one call and returned.
        ordinalNumberRequest.getOrdinalNumbers().forEach(orderItem -> {
            sortFields.forEach(sortField -> {
                if (sortField.getId().equals(orderItem.getId())) {
                    sortField.setOrdinalNumber(orderItem.getOrdinalNumber());
                }
            });
        });
        sortFieldService.saveAll(sortFields);
        return this.responseUtil.successResponse(sortFields);
    }

    /**
     * 「ソート機能設定」を初期値に戻す
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(path = "/reset-sort-field", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetSortField(@AuthSession AuthUser authUser) {
        // Each branch fixes its own set of service admins and home-type records for the title and
        // create-date fields. Any other role matches no case and gets the success response without
        // changes.
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                // A company admin resets only the service admins and home-type records of its own
                // company.
                List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());
                List<SortField> sortFieldTitle = sortFieldService.getAllByCompanyIdAndTypeAndField(authUser.getCompanyId(), Constant.SortFieldType.SORT_FIELD_HOME.getValue(), SortBy.TITLE.getValue());
                List<SortField> sortFieldCreate = sortFieldService.getAllByCompanyIdAndTypeAndField(authUser.getCompanyId(), Constant.SortFieldType.SORT_FIELD_HOME.getValue(), SortBy.CREATE_DATE.getValue());
                // create content for field Title
                updateSortField(serviceAdminList, sortFieldTitle, SortBy.TITLE.getValue(), "題名順");
                // create content for field Create date
                updateSortField(serviceAdminList, sortFieldCreate, SortBy.CREATE_DATE.getValue(), "日付順");
                break;
            case SYSTEM_ADMIN:
                // A system admin covers the active service admins of every company, and records
                // are loaded for the distinct set of their company ids.
                serviceAdminList = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());
                List<Long> companyIds = serviceAdminList.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
                sortFieldTitle = sortFieldService.getAllByCompanyIdInAndTypeAndField(companyIds, Constant.SortFieldType.SORT_FIELD_HOME.getValue(), SortBy.TITLE.getValue());
                sortFieldCreate = sortFieldService.getAllByCompanyIdInAndTypeAndField(companyIds, Constant.SortFieldType.SORT_FIELD_HOME.getValue(), SortBy.CREATE_DATE.getValue());
                // create content for field Title
                updateSortField(serviceAdminList, sortFieldTitle, SortBy.TITLE.getValue(), "題名順");
                // create content for field Create date
                updateSortField(serviceAdminList, sortFieldCreate, SortBy.CREATE_DATE.getValue(), "日付順");
                break;
        }
        return this.responseUtil.successResponse("update Ok");
    }

    // reset titles of existing sort fields and create missing ones per service admin
    private void updateSortField(List<ServiceAdmin> serviceAdmins, List<SortField> sortFieldList, int field, String title) {
        // With no service admins nothing is retitled or created, but the given list is still
        // passed to saveAll at the end.
        if (!serviceAdmins.isEmpty()) {
            // Maps each service admin id to its entity so new records can take the admin's company
            // id; Collectors.toMap throws on a duplicate id.
            Map<Long, ServiceAdmin> serviceAdminMap = serviceAdmins.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
            List<Long> serviceAdminIdList = serviceAdmins.stream().map(ServiceAdmin::getId).collect(Collectors.toList());
            if (!sortFieldList.isEmpty()) {
                // Removes the ids that already have a record for this field, leaving only admins
                // that lack one. For example, admins 1, 2 and 3 with records for 1 and 3 leave
                // only 2 to be created.
                List<Long> serviceAdminIds = sortFieldList.stream().map(SortField::getServiceAdminId).collect(Collectors.toList());
                serviceAdminIdList.removeAll(serviceAdminIds);
                // Every existing record for this field gets the fixed title, including records
                // that users have renamed.
                for (SortField sortField : sortFieldList) {
                    sortField.setTitle(title);
                }
            }
            if (!serviceAdminIdList.isEmpty()) {
                for (Long serviceAdminId : serviceAdminIdList) {
                    ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);
                    SortField sortField = new SortField();
                    sortField.setCompanyId(serviceAdmin.getCompanyId());
                    sortField.setServiceAdminId(serviceAdminId);
                    // As in create, the new record is appended at count + 1.
                    int ordinalNumber = sortFieldService.getAllByCompanyIdAndServiceAdminIdAndType(serviceAdmin.getCompanyId(), serviceAdminId, Constant.SortFieldType.SORT_FIELD_HOME.getValue()).size() + 1;
                    sortField.setOrdinalNumber(ordinalNumber);
                    sortField.setField(field);
                    sortField.setTitle(title);
                    // Records made here are marked with the default flag, unlike records made
                    // through the create endpoint; their default-sort and direction flags are not
                    // set here.
                    sortField.setDefault(true);
                    sortField.setType(Constant.SortFieldType.SORT_FIELD_HOME.getValue());
                    // New records join the retitled ones, so a single saveAll below writes both.
                    sortFieldList.add(sortField);
                }
            }
        }
        sortFieldService.saveAll(sortFieldList);
    }
}
