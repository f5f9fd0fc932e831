/*
 * Lets a service or company admin read and update the Input display settings (border colour, font
 * size, height) stored for their own company and service admin. Both endpoints load the caller's
 * active company, run the company role check, then fetch the single Input keyed by the session's
 * company id and service admin id, failing with ERR_INPUT_NOT_FOUND when there is none. The update
 * changes that object in place, saves it through InputService and returns it.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateInputRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Input;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.input.InputService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/input")
public class InputController extends AbstractBaseController {

    @Autowired
    private InputService inputService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getInputDetail(@AuthSession AuthUser authUser) {
        /** check params */
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Both ids come from the authenticated session rather than from request parameters, so the
        // caller can only reach the Input tied to their own company and service admin.
        Input input = inputService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(input, APIStatus.ERR_INPUT_NOT_FOUND);
        /** Return data */
        return responseUtil.successResponse(input);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateInput(@Valid @RequestBody UpdateInputRequest updateInputRequest, @AuthSession AuthUser authUser) {
        /** check params */
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Input input = inputService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(input, APIStatus.ERR_INPUT_NOT_FOUND);
        // Border colour changes only when it is sent and is stored trimmed.
        if (updateInputRequest.getBorderColor() != null) input.setBorderColor(updateInputRequest.getBorderColor().trim());
        // Font size and height are written on every update, so leaving either out of the request
        // clears it to null. A client that changes only the border colour must resend both values
        // to keep them.
        if (updateInputRequest.getFontSize() != null) 
            input.setFontSize(updateInputRequest.getFontSize());
        else 
            input.setFontSize(null);
        if (updateInputRequest.getHeight() != null)
            input.setHeight(updateInputRequest.getHeight());
        else 
            input.setHeight(null);
        // The response returns the object passed to saveAndUpdate, not a reloaded copy.
        inputService.saveAndUpdate(input);
        /** Return data */
        return responseUtil.successResponse(input);
    }
}
