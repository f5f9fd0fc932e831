/*
 * REST endpoints that create, edit, read, delete, list and reorder content detail parameters, each
 * row owned by one company and one service admin. Every handler first loads the caller's company
 * in active status and passes it to companyHelper. Only then does it touch any row, always looking
 * rows up by the company id and service admin id taken from the AuthUser. Field codes and trimmed
 * titles must be unique within that scope. Ordinal numbers are meant to run 1..n: add appends n+1,
 * delete renumbers what remains, and the reorder endpoint accepts only a full permutation.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentDetailParamResponse;
import com.miritor.system.controller.model.request.ContentParamRequest;
import com.miritor.system.controller.model.request.UpdateContentParamRequest;
import com.miritor.system.controller.model.request.UpdateOrdinalNumber;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_detail_param.ContentDetailParamService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under /api/v1/content-detail-param. Every endpoint is limited to the SERVICE_ADMIN and
 * COMPANY_ADMIN roles, and responses are built with responseUtil, which comes from
 * AbstractBaseController.
 */
@RestController
@RequestMapping("/api/v1/content-detail-param")
public class ContentDetailParamController extends AbstractBaseController {
    /**
     * Service used for every lookup and save below; each query it is given carries the caller's
     * company id and service admin id.
     */
    @Autowired
    ContentDetailParamService detailParamService;
    @Autowired
    private CompanyService companyService;

    /**
     * Called in every handler right after the company lookup and before any parameter row is read
     * or written.
     */
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Thêm tham số chi tiết nội dung sau khi chọn xong công ty
     *
     * @param contentParamRequest
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createContentDetailParam(@Valid @RequestBody ContentParamRequest contentParamRequest, @AuthSession AuthUser authUser) {

        // A null result covers both a missing company and one that is not in active status; both
        // are reported as ERR_COMPANY_NOT_FOUND.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // Size is clamped to the range 1..12, for example 0 becomes 1, 15 becomes 12 and 6 stays
        // 6.
        int size = 0;

        if (contentParamRequest.getSize() < 1) {
            size = 1;
        } else if (contentParamRequest.getSize() > 12) {
            size = 12;
        } else {
            size = contentParamRequest.getSize();
        }

        // A row with the same field code in the same company and service admin scope is reported
        // as ERR_DETAIL_PARAM_FIELD_EXISTED.
        ContentDetailParam contentFieldExisted = this.detailParamService.getByFieldAndCompanyIdAndServiceAdminId(contentParamRequest.getField(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.mustNull(contentFieldExisted, APIStatus.ERR_DETAIL_PARAM_FIELD_EXISTED);

        // The title is trimmed both here and when stored, so " Name " and "Name" count as the same
        // title.
        ContentDetailParam titleExisted = this.detailParamService.getByTitleAndCompanyIdAndServiceAdminId(contentParamRequest.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.mustNull(titleExisted, APIStatus.ERR_TITLE_ALREADY_EXISTED);


        // The new row goes last: with 3 existing rows in scope it gets ordinal number 4.
        List<ContentDetailParam> contentDetailParamList = this.detailParamService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        int ordinalNumber = contentDetailParamList.size() + 1;

        // The returned enum is discarded, so this call can only block an unknown field code if
        // getEnum itself throws; it runs after both uniqueness checks.
        Constant.SearchField.getEnum(contentParamRequest.getField());

        ContentDetailParam contentDetailParam = new ContentDetailParam();
        contentDetailParam.setOrdinalNumber(ordinalNumber);
        contentDetailParam.setCompanyId(authUser.getCompanyId());
        contentDetailParam.setServiceAdminId(authUser.getServiceAdminId());
        contentDetailParam.setSize(size);
        contentDetailParam.setField(contentParamRequest.getField());
        contentDetailParam.setTitle(contentParamRequest.getTitle().trim());

        // A null flag in the request is stored as false, so the entity never holds an unset value.
        if (contentParamRequest.getIsShowLabel() != null) {
            contentDetailParam.setShowLabel(contentParamRequest.getIsShowLabel());
        } else {
            contentDetailParam.setShowLabel(false);
        }

        if (contentParamRequest.getHasBox() != null) {
            contentDetailParam.setHasBox(contentParamRequest.getHasBox());
        } else {
            contentDetailParam.setHasBox(false);
        }


        // The entity passed to saveAndUpdate is the same object returned in the response body.
        this.detailParamService.saveAndUpdate(contentDetailParam);

        return this.responseUtil.successResponse(contentDetailParam);
    }

    /**
     * Update Content Detail Param
     *
     * @param id
     * @param updateContentParam
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateDetailParam(@PathVariable("id") Long id, @Valid @RequestBody UpdateContentParamRequest updateContentParam, @AuthSession AuthUser authUser) {

        // Same company guard as in the add handler.
        Company company = this.companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // The id is matched only within the caller's company and service admin, so an id from
        // another scope is reported as not found.
        ContentDetailParam contentDetailParam = this.detailParamService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentDetailParam, APIStatus.ERR_CONTENT_DETAIL_PARAM_NOT_FOUND);

        // A null or blank title leaves the stored title unchanged. A trimmed title equal to the
        // stored one skips the uniqueness query, for example stored "Name" with request " Name ".
        if (updateContentParam.getTitle() != null && !updateContentParam.getTitle().trim().isEmpty()) {
            if (!updateContentParam.getTitle().trim().equals(contentDetailParam.getTitle())) {
                ContentDetailParam titleExisted = this.detailParamService.getByTitleAndCompanyIdAndServiceAdminId(updateContentParam.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
                // A title match fails the request only when it belongs to a different row than the
                // one being edited.
                if (titleExisted != null && !contentDetailParam.getId().equals(titleExisted.getId())) {
                    throw new ApplicationException(APIStatus.ERR_TITLE_ALREADY_EXISTED);
                }
                contentDetailParam.setTitle(updateContentParam.getTitle().trim());
            }
        }

        // A field of 0, or the row's current field, means no change, so neither the uniqueness
        // check nor the enum lookup runs.
        if (updateContentParam.getField() != 0 && updateContentParam.getField() != contentDetailParam.getField()) {
            ContentDetailParam contentSearchExisted = this.detailParamService.getByFieldAndCompanyIdAndServiceAdminId(updateContentParam.getField(), authUser.getCompanyId(), authUser.getServiceAdminId());
            ValidatorUtil.mustNull(contentSearchExisted, APIStatus.ERR_DETAIL_PARAM_FIELD_EXISTED);

            // Discarded enum lookup, as in the add handler, run after the uniqueness check.
            Constant.SearchField.getEnum(updateContentParam.getField());

            contentDetailParam.setField(updateContentParam.getField());
        }

        // Unlike the other optional inputs, size is always overwritten. A request size below 1,
        // such as 0, stores 1 instead of keeping the old size.
        int size = 0;

        if (updateContentParam.getSize() < 1) {
            size = 1;
        } else if (updateContentParam.getSize() > 12) {
            size = 12;
        } else {
            size = updateContentParam.getSize();
        }
        contentDetailParam.setSize(size);

        // A null hasBox leaves the stored value as it was; otherwise the request value is copied.
        if (updateContentParam.getHasBox() != null) {
            if (updateContentParam.getHasBox()) {
                contentDetailParam.setHasBox(true);
            } else {
                contentDetailParam.setHasBox(false);
            }
        }

        // A null isShowLabel likewise leaves the stored label flag unchanged.
        if (updateContentParam.getIsShowLabel() != null) {
            contentDetailParam.setShowLabel(updateContentParam.getIsShowLabel());
        }

        this.detailParamService.saveAndUpdate(contentDetailParam);

        return this.responseUtil.successResponse(contentDetailParam);
    }

    /**
     * Get Detail Content Detail Param
     *
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetailParam(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        // Same company guard as the other handlers.
        Company company = this.companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // Lookup scoped to the caller, so a foreign or unknown id gives
        // ERR_CONTENT_DETAIL_PARAM_NOT_FOUND.
        ContentDetailParam contentDetailParam = this.detailParamService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentDetailParam, APIStatus.ERR_CONTENT_DETAIL_PARAM_NOT_FOUND);

        return this.responseUtil.successResponse(contentDetailParam);
    }

    /**
     * Xóa tham số chi tiết nội dung
     *
     * @param id
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteDetailParam(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        // Same company guard as the other handlers.
        Company company = this.companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // Only a row in the caller's scope can be deleted.
        ContentDetailParam contentDetailParam = this.detailParamService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(contentDetailParam, APIStatus.ERR_CONTENT_DETAIL_PARAM_NOT_FOUND);

        // The remaining rows are fetched after the delete, so the deleted row is not part of the
        // renumbering below.
        this.detailParamService.delete(contentDetailParam);

        List<ContentDetailParam> contentDetailParams = this.detailParamService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        // Remaining rows are renumbered 1..n in the order the service returns them. If that order
        // follows the ordinal numbers, then after deleting ordinal 2 of 1,2,3,4 the rows become
        // 1,2,3.
        for (int i = 0; i < contentDetailParams.size(); i++) {
            ContentDetailParam contentDetailParam1 = contentDetailParams.get(i);
            contentDetailParam1.setOrdinalNumber(i + 1);
        }

        // The whole renumbered list is saved, even when it is empty.
        this.detailParamService.saveAndUpdate(contentDetailParams);

        // The body is a fixed confirmation string rather than the deleted entity.
        return this.responseUtil.successResponse("DELETE OK");
    }


    /**
     * List Detail Param
     *
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page-detail-param", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListDetailParam(@AuthSession AuthUser authUser) {
        // Same company guard as the other handlers.
        Company company = this.companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // Every row in the caller's scope, in the service's order; nothing is paged here despite
        // the path name.
        List<ContentDetailParam> contentDetailParams = this.detailParamService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        List<ContentDetailParamResponse> contentDetailParamResponses = new ArrayList<ContentDetailParamResponse>();

        // Each entity is copied into a response object. The stored field code is passed through
        // Constant.SearchField.getEnum and its getValue() is sent as searchField.
        contentDetailParams.forEach(contentDetailParam -> {
            ContentDetailParamResponse contentDetailParamResponse = new ContentDetailParamResponse();
            int searchField = Constant.SearchField.getEnum(contentDetailParam.getField()).getValue();
            contentDetailParamResponse.setId(contentDetailParam.getId());
            contentDetailParamResponse.setSearchField(searchField);
            contentDetailParamResponse.setOrdinalNumber(contentDetailParam.getOrdinalNumber());
            contentDetailParamResponse.setCompanyId(contentDetailParam.getCompanyId());
            contentDetailParamResponse.setTitle(contentDetailParam.getTitle());
            contentDetailParamResponse.setSize(contentDetailParam.getSize());
            contentDetailParamResponse.setHasBox(contentDetailParam.isHasBox());
            contentDetailParamResponse.setShowLabel(contentDetailParam.isShowLabel());

            contentDetailParamResponses.add(contentDetailParamResponse);
        });

        return this.responseUtil.successResponse(contentDetailParamResponses);
    }

    /**
     * Cập nhật ordinal_number
     *
     * @param updateOrdinalNumbers
     * @param authUser
     * @return
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateOrdinalNumber(@RequestBody List<UpdateOrdinalNumber> updateOrdinalNumbers, @AuthSession AuthUser authUser) {
        // Same company guard as the other handlers.
        Company company = this.companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        this.companyHelper.checkAuthUserForRoleService(authUser, company);

        // Full set of the caller's rows; its size n sets the valid ordinal range, and an empty
        // scope ends the request with not found.
        List<ContentDetailParam> contentDetailParams = this.detailParamService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        if (contentDetailParams == null || contentDetailParams.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_CONTENT_DETAIL_PARAM_NOT_FOUND);
        }

        // Duplicate ordinals collapse here, so a repeated ordinal makes this list shorter than
        // idList and fails the size check below.
        List<Integer> ordinalNumberList = updateOrdinalNumbers.stream().map(UpdateOrdinalNumber::getOrdinalNumber).distinct().collect(Collectors.toList());

        // Each ordinal must lie in 1..n, for example with 3 rows an ordinal of 4 or 0 is rejected.
        for (Integer ordinalNumber : ordinalNumberList) {
            if (ordinalNumber < 1 || ordinalNumber > contentDetailParams.size()) {
                throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
            }
        }

        // Ids are not deduplicated, so a repeated id makes this list longer than the rows found
        // for it.
        List<Long> idList = updateOrdinalNumbers.stream().map(UpdateOrdinalNumber::getId).collect(Collectors.toList());

        // Only rows owned by the caller come back, so unknown or foreign ids shrink this list.
        List<ContentDetailParam> contentDetailParamList = this.detailParamService.getAllByIdInAndCompanyIdAndServiceAdminId(idList, authUser.getCompanyId(), authUser.getServiceAdminId());

        // Taking the lookup as one row per distinct id found, the three checks need every
        // requested id to be found, every row in scope to be listed, and one distinct ordinal per
        // id. With the range check this makes the request a permutation of 1..n: for 3 rows, ids
        // 1,2,3 with ordinals 2,1,3 pass, while ordinals 1,1,3 fail.
        if (idList.size() != contentDetailParamList.size() || contentDetailParamList.size() != contentDetailParams.size() || ordinalNumberList.size() != idList.size()) {
            throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
        }

        // Each request entry is matched to its entity by id with a nested scan, then that entity's
        // ordinal is set.
        updateOrdinalNumbers.forEach(ordinalNumber -> contentDetailParamList.forEach(contentDetailParam -> {
            if (contentDetailParam.getId().equals(ordinalNumber.getId())) {
                contentDetailParam.setOrdinalNumber(ordinalNumber.getOrdinalNumber());
            }
        }));

        // Only the entities named in the request are saved, which after the checks above is the
        // whole scope.
        this.detailParamService.saveAndUpdate(contentDetailParamList);

        // The updated entities are returned in the order the id lookup gave them, not sorted by
        // their new ordinals.
        return this.responseUtil.successResponse(contentDetailParamList);
    }
}
