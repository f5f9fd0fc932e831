/*
 * Serves the terms-and-conditions text held for each company and service admin pair over three
 * REST endpoints. The PUT and the authenticated GET both resolve the caller's company with ACTIVE
 * status and pass it to companyHelper.checkAuthUserForRoleService. They then look the record up by
 * the session's company id and service admin id. PUT creates or overwrites the text, while GET
 * reports a missing record with ERR_TERMS_AND_CONDITION_NOT_FOUND. The public GET takes no
 * session: it finds the service admin from a domain and an optional path, then runs the same
 * lookup.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.request.GakkenTermsAndConditionRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.GakkenTermsAndCondition;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.gakken_terms_and_condition.GakkenTermsAndConditionService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint answers through responseUtil, which is not declared here and so comes from
 * AbstractBaseController, and each body is wrapped in a RestAPIResponse.
 */
@RestController
@RequestMapping("/api/v1/terms-and-condition")
public class GakkenTermsAndConditionController extends AbstractBaseController{

    @Autowired
    private GakkenTermsAndConditionService gakkenTermsAndConditionService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Only callers holding the SERVICE_ADMIN or COMPANY_ADMIN authority reach this method, and the
     * role names are read from Constant.SystemRole when the expression is evaluated.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateTermsAndCondition (
            @RequestBody GakkenTermsAndConditionRequest gakkenTermsAndConditionRequest,
            @AuthSession AuthUser authUser) {

        // The company must exist with ACTIVE status, and a missing or inactive company is handed
        // to ValidatorUtil.notNull with ERR_COMPANY_NOT_FOUND before any terms record is read.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser,company);
        // The record is keyed by both session ids, so the company id alone does not pick it out,
        // and the GET below uses the same pair.
        GakkenTermsAndCondition gakkenTermsAndCondition = gakkenTermsAndConditionService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());

        // A missing record is created only when the service admin's account type is GAKKEN_ID and
        // the text is present and not blank. Otherwise nothing is saved and the response body
        // carries null.
        if (gakkenTermsAndCondition == null){
            // The service admin is loaded only on the create path and only within the session's
            // company, so an id from another company comes back null and is reported as
            // ERR_SERVICE_ADMIN_NOT_FOUND.
            ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
            ValidatorUtil.notNull(serviceAdmin,APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
            if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)
                    && gakkenTermsAndConditionRequest.getGakkenTermsAndCondition() != null
                    && !gakkenTermsAndConditionRequest.getGakkenTermsAndCondition().trim().isEmpty()){
                gakkenTermsAndCondition = new GakkenTermsAndCondition();
                gakkenTermsAndCondition.setCompanyId(serviceAdmin.getCompanyId());
                gakkenTermsAndCondition.setServiceAdminId(serviceAdmin.getId());
                // Stored text is trimmed, so a request of "  Terms  " saves "Terms", and the new
                // record starts with ACTIVE status.
                gakkenTermsAndCondition.setTermsAndCondition(gakkenTermsAndConditionRequest.getGakkenTermsAndCondition().trim());
                gakkenTermsAndCondition.setStatus(Constant.Status.ACTIVE.getValue());
                gakkenTermsAndConditionService.save(gakkenTermsAndCondition);
            }
        } else {
            // An existing record is overwritten whatever the account type. A null or blank request
            // leaves it unchanged and unsaved, and the current record is still returned.
            if (gakkenTermsAndConditionRequest.getGakkenTermsAndCondition() != null
                    && !gakkenTermsAndConditionRequest.getGakkenTermsAndCondition().trim().isEmpty()) {
                gakkenTermsAndCondition.setTermsAndCondition(gakkenTermsAndConditionRequest.getGakkenTermsAndCondition().trim());
                gakkenTermsAndConditionService.save(gakkenTermsAndCondition);
            }
        }

        return responseUtil.successResponse(gakkenTermsAndCondition);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
            + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getTermsAndCondition (@AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser,company);
        GakkenTermsAndCondition gakkenTermsAndCondition = gakkenTermsAndConditionService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
        // Reading never creates a record, so a service admin that has never saved any text gets
        // ERR_TERMS_AND_CONDITION_NOT_FOUND here.
        ValidatorUtil.notNull(gakkenTermsAndCondition, APIStatus.ERR_TERMS_AND_CONDITION_NOT_FOUND);

        return responseUtil.successResponse(gakkenTermsAndCondition);
    }

    /**
     * This method carries no PreAuthorize check, and path defaults to the empty string when the
     * parameter is omitted.
     */
    @RequestMapping(path = "/public", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPublicTermsAndCondition(@RequestParam(value = "domain") String domain,
                                                                      @RequestParam(value = "path", required = false, defaultValue = "") String path) {
        Company company = null;
        ServiceAdmin serviceAdmin = null;
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();

        // The lookup uses the resolved service admin's own company id and id rather than any
        // session value, so the caller picks them only through domain and path.
        GakkenTermsAndCondition gakkenTermsAndCondition = gakkenTermsAndConditionService.getByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(),serviceAdmin.getId());
        ValidatorUtil.notNull(gakkenTermsAndCondition, APIStatus.ERR_TERMS_AND_CONDITION_NOT_FOUND);

        return responseUtil.successResponse(gakkenTermsAndCondition);
    }
}
