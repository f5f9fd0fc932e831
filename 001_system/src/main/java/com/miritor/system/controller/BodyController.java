/*
 * Serves the caller's Body record: GET /api/v1/body/detail returns it and PUT /api/v1/body/update
 * changes its background color. Both handlers take the company and service admin from the session
 * user rather than the request. Each one looks up the active company, runs the company helper's
 * role check, and then loads the Body for that company and service admin pair before doing
 * anything else.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateBodyRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Body;
import com.miritor.system.entity.Company;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.body.BodyService;
import com.miritor.system.service.company.CompanyService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(APIName.BODY_API)
public class BodyController extends AbstractBaseController {

    @Autowired
    private BodyService bodyService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Either the service admin authority or the company admin authority passes; the SpEL reads
     * each role's name from the Constant.SystemRole enum.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getBodyDetail(@AuthSession AuthUser authUser) {
        // Only an ACTIVE company is returned, so an inactive company is treated like a missing one
        // and reported as ERR_COMPANY_NOT_FOUND.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // The Body is chosen by the session's company id and service admin id, so a caller can
        // only read the record tied to its own session.
        Body body = bodyService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(body, APIStatus.ERR_BODY_NOT_FOUND);

        return responseUtil.successResponse(body);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = APIName.UPDATES, method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateBody(@Valid @RequestBody UpdateBodyRequest updateBodyRequest, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Body body = bodyService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(body, APIStatus.ERR_BODY_NOT_FOUND);
        //Only for update background color of body
        if (updateBodyRequest.getBackgroundColor() != null){
            body.setBackgroundColor(updateBodyRequest.getBackgroundColor().trim());
            bodyService.saveAndUpdate(body);
        }

        return responseUtil.successResponse(body);
    }
}
