/*
 * Serves and edits the header colors (background and text color) for the calling user's company
 * and service admin. Both handlers load the active company for the session's company id and pass
 * it, with the user, to CompanyHelper.checkAuthUserForRoleService. They then fetch the header by
 * the session's company and service admin ids. Each missing entity stops the request with its own
 * not-found status through ValidatorUtil.notNull.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateHeaderRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Header;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.header.HeaderService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/header")
public class HeaderController extends AbstractBaseController {
    @Autowired
    private HeaderService headerService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Only callers holding the service-admin or company-admin authority reach this handler.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getHeaderDetail(@AuthSession AuthUser authUser) {
        // An inactive company is reported with the same company-not-found status as a missing one.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // This check runs after the company is known to exist and before any header data is
        // loaded, on both endpoints.
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The lookup uses the ids straight from the session, not the loaded company's id.
        Header header = headerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(header, APIStatus.ERR_HEADER_NOT_FOUND);
        return responseUtil.successResponse(header);
    }

    /**
     * Same role rule as the detail endpoint.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateHeader(@Valid @RequestBody UpdateHeaderRequest updateHeaderRequest,
                                                        @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Header header = headerService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(header, APIStatus.ERR_HEADER_NOT_FOUND);
        // This is a partial update: a null field leaves the stored color untouched, and a present
        // one is trimmed. For example, a background of " red " with a null color stores "red" and
        // keeps the old text color.
        if (updateHeaderRequest.getBackgroundColor() != null) {
            header.setBackgroundColor(updateHeaderRequest.getBackgroundColor().trim());
        }
        if (updateHeaderRequest.getColor() != null) {
            header.setColor(updateHeaderRequest.getColor().trim());
        }
        // The header is persisted after both fields are applied. The response returns this same
        // in-memory object.
        headerService.saveAndUpdate(header);
        return responseUtil.successResponse(header);
    }
}
