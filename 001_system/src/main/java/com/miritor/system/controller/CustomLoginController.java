/*
 * Exposes the login-form field titles of each company and service admin pair. The detail and
 * update handlers follow the same steps as the other settings controllers: load the caller's
 * active company, check it, then load the single CustomLogin keyed by the caller's company id and
 * service admin id. The reset handler instead walks a list of service admins chosen by the
 * caller's role. It rewrites or creates the titles of each one and saves them in one batch.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateCustomLoginRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomLogin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_login.CustomLoginService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1/custom-login")
public class CustomLoginController extends AbstractBaseController {

    @Autowired
    private CustomLoginService customLoginService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Returns the caller's record as stored; when none exists, ERR_CUSTOM_LOGIN_NOT_FOUND is
     * reported and no record is created here.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getCustomLoginDetail(@AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        CustomLogin customLogin = customLoginService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(customLogin, APIStatus.ERR_CUSTOM_LOGIN_NOT_FOUND);

        return responseUtil.successResponse(customLogin);
    }

    /**
     * Only the two titles can change; each is trimmed, and a title the request leaves null keeps
     * its stored value.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateCustomLogin(@Valid @RequestBody UpdateCustomLoginRequest updateCustomLogin,
                                                             @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        CustomLogin customLogin = customLoginService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(customLogin, APIStatus.ERR_CUSTOM_LOGIN_NOT_FOUND);

        if (updateCustomLogin.getTitleOfEmailField() != null) {
            customLogin.setTitleOfEmailField(updateCustomLogin.getTitleOfEmailField().trim());
        }
        if (updateCustomLogin.getTitleOfPasswordField() != null) {
            customLogin.setTitleOfPasswordField(updateCustomLogin.getTitleOfPasswordField().trim());
        }
        customLoginService.saveAndUpdate(customLogin);

        return responseUtil.successResponse(customLogin);
    }

    /**
     * Admits COMPANY_ADMIN and SYSTEM_ADMIN rather than SERVICE_ADMIN, unlike the handlers above,
     * and takes no body, because every title it writes is derived from the account type.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),"
            + " T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(value = "/reset", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateData(@AuthSession AuthUser authUser) {

        // Stays null for any role other than the two handled cases; then nothing is saved and "Ok"
        // is still returned.
        List<ServiceAdmin> serviceAdminList = null;
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                // A company admin resets the service admins that getByCompanyId returns for its
                // own company; a system admin resets every ACTIVE service admin across companies.
                serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());
                break;
            case SYSTEM_ADMIN:
                serviceAdminList = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());
                break;
            default:
                break;
        }

        if (serviceAdminList != null && !serviceAdminList.isEmpty()) {

            List<CustomLogin> customLoginList = new ArrayList<>();

            // Each service admin yields exactly one entry: a new record when none exists,
            // otherwise the existing one with both titles overwritten, so titles set through the
            // update handler are replaced.
            for (ServiceAdmin serviceAdmin : serviceAdminList) {
                CustomLogin customLogin = customLoginService.getByCompanyIdAndServiceAdminId(serviceAdmin.getCompanyId(), serviceAdmin.getId());

                if (customLogin == null) {
                    customLogin = new CustomLogin();

                    customLogin.setCompanyId(serviceAdmin.getCompanyId());
                    customLogin.setServiceAdminId(serviceAdmin.getId());
                    customLogin.setTitleOfPasswordField("Password");
                    // Example: AccountType.USERNAME gives "Username", EMAIL gives "E-mail", and
                    // any other account type gives "E-mail or username"; the password title is
                    // always "Password".
                    customLogin.setTitleOfEmailField(serviceAdmin.getAccountType().equals(AccountType.USERNAME)
                            ? "Username"
                            : serviceAdmin.getAccountType().equals(AccountType.EMAIL) ? "E-mail" : "E-mail or username");
                    customLoginList.add(customLogin);
                    // continue skips the overwrite below, which would only set the same two titles
                    // again on the new record.
                    continue;
                }

                customLogin.setTitleOfPasswordField("Password");
                customLogin.setTitleOfEmailField(serviceAdmin.getAccountType().equals(AccountType.USERNAME)
                        ? "Username"
                        : serviceAdmin.getAccountType().equals(AccountType.EMAIL) ? "E-mail" : "E-mail or username");
                customLoginList.add(customLogin);

            }

            // A single saveAll after the loop means no record is written until every service admin
            // in the list has been processed.
            customLoginService.saveAll(customLoginList);
        }

        return responseUtil.successResponse("Ok");
    }
}
