/*
 * Manages discount-by-ordinal entries over REST; each entry pairs an ordinal with a discount and
 * belongs to the caller's company and service admin, both taken from the session. Every endpoint
 * first loads the caller's company in ACTIVE status and validates it. It then passes the company,
 * with the caller, to CompanyHelper.checkAuthUserForRoleService before reading or writing entries.
 * Lookups by id are also scoped by company and service admin, so an id from another scope is
 * treated the same as a missing one. Ordinals are kept unique within one company and service admin
 * by looking for an existing entry before each insert or ordinal change.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.request.AddDiscountOrdinalRequest;
import com.miritor.system.controller.model.request.UpdateDiscountOrdinalRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.DiscountOrdinal;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.discount_ordinal.DiscountOrdinalService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/discount-ordinal")
public class DiscountOrdinalController extends AbstractBaseController {

    @Autowired
    DiscountOrdinalService discountOrdinalService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Creates an ACTIVE entry only after confirming that no entry with the same ordinal exists for
     * the caller's company and service admin. ValidatorUtil.mustNull reports ERR_DUPLICATE_ORDINAL
     * when one is found. The response carries the entity returned by save, not the one built here.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addDiscountOrdinal(@Valid @RequestBody AddDiscountOrdinalRequest addDiscountOrdinalRequest,
                                                              @AuthSession AuthUser authUser){
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        DiscountOrdinal discountOrdinalCheck = discountOrdinalService.getByOrdinalAndCompanyIdAndServiceAdminId(addDiscountOrdinalRequest.getOrdinal(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.mustNull(discountOrdinalCheck, APIStatus.ERR_DUPLICATE_ORDINAL);
        DiscountOrdinal discountOrdinal = new DiscountOrdinal();
        discountOrdinal.setDiscount(addDiscountOrdinalRequest.getDiscount());
        discountOrdinal.setOrdinal(addDiscountOrdinalRequest.getOrdinal());
        discountOrdinal.setStatus(Constant.Status.ACTIVE.getValue());
        discountOrdinal.setCompanyId(authUser.getCompanyId());
        discountOrdinal.setServiceAdminId(authUser.getServiceAdminId());
        return responseUtil.successResponse(discountOrdinalService.save(discountOrdinal));
    }

    /**
     * Partial update: a null discount or a null ordinal keeps the stored value. The duplicate
     * check runs before any field is set, so a rejected request leaves the loaded entity
     * unchanged.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateDiscountOrdinal(@PathVariable("id") Long id,
                                                                 @Valid @RequestBody UpdateDiscountOrdinalRequest updateDiscountOrdinalRequest, @AuthSession AuthUser authUser){
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        DiscountOrdinal discountOrdinal = discountOrdinalService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(discountOrdinal,APIStatus.ERR_DISCOUNT_ORDINAL_NOT_FOUND);
        if(updateDiscountOrdinalRequest.getOrdinal() != null) {
            DiscountOrdinal discountOrdinalCheck = discountOrdinalService.getByOrdinalAndCompanyIdAndServiceAdminId(updateDiscountOrdinalRequest.getOrdinal(), authUser.getCompanyId(), authUser.getServiceAdminId());
            // Finding the entry being edited is not a clash. If entry 7 has ordinal 3 and the
            // request sends 3 again, the lookup returns entry 7 and the update passes. If entry 9
            // holds ordinal 3 instead, the request fails with ERR_DUPLICATE_ORDINAL.
            if(discountOrdinalCheck != null && !discountOrdinalCheck.getId().equals(discountOrdinal.getId())) {
                throw new ApplicationException(APIStatus.ERR_DUPLICATE_ORDINAL);
            }
        }
        if(updateDiscountOrdinalRequest.getDiscount() !=null){
            discountOrdinal.setDiscount(updateDiscountOrdinalRequest.getDiscount());
        }
        if(updateDiscountOrdinalRequest.getOrdinal() !=null){
            discountOrdinal.setOrdinal(updateDiscountOrdinalRequest.getOrdinal());
        }
        return responseUtil.successResponse(discountOrdinalService.save(discountOrdinal));
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDiscountOrdinalDetail(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        DiscountOrdinal discountOrdinal = discountOrdinalService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(discountOrdinal, APIStatus.ERR_DISCOUNT_ORDINAL_NOT_FOUND);
        return responseUtil.successResponse(discountOrdinal);
    }

    /**
     * Soft delete: the entry is kept, saved with INACTIVE status, and the saved entity is
     * returned.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteDiscountOrdinal(@PathVariable("id") Long id, @AuthSession AuthUser authUser){
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        DiscountOrdinal discountOrdinal = discountOrdinalService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(discountOrdinal,APIStatus.ERR_DISCOUNT_ORDINAL_NOT_FOUND);
        discountOrdinal.setStatus(Constant.Status.INACTIVE.getValue());
        return responseUtil.successResponse(discountOrdinalService.save(discountOrdinal));
    }
    /**
     * Lists the caller's entries a page at a time. The sort parameter selects ascending order when
     * true and defaults to false, page defaults to 1 and size defaults to 5, and all of them are
     * passed unchanged to the service.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDiscountOrdinalPage(@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                               @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
                                                               @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                               @RequestParam(name = "size", required = false, defaultValue = "5") int size, @AuthSession AuthUser authUser){
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Only discount and ordinal are accepted as sort fields; anything else, including the
        // empty default, falls back to createdDate. For example, sort_field=price sorts by
        // createdDate. This keeps the field given to the service to one of three known names.
        switch(sortField) {
            case "discount":
            case "ordinal":
                break;
            default:
                sortField = "createdDate";
        }
        // The page is scoped to the caller's company and service admin, and is wrapped in
        // PagingResponse for the reply.
        Page<DiscountOrdinal> discountOrdinals = discountOrdinalService.getDiscountOrdinalPaging(authUser.getCompanyId(), authUser.getServiceAdminId(), page, size, sortField, isAsc);
        return responseUtil.successResponse(new PagingResponse(discountOrdinals));
    }

}
