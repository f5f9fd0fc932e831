/*
 * REST endpoints under /api/v1/seo-settings that list, read and update SEO settings, always scoped
 * to one company and service admin pair. The list and update endpoints take that pair from the
 * session: they load the active company and the service admin matching both session ids, then run
 * the helper's role check before touching any settings. The public endpoint needs no session and
 * derives the pair from the request's domain and path instead. Lookups that find nothing end the
 * request through ValidatorUtil.notNull with a specific APIStatus, and results are wrapped by the
 * inherited responseUtil.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.request.UpdateSeoSettingRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.SeoSettings;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.seo_settings.SeoSettingsService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(path = "/api/v1/seo-settings")
public class SeoSettingsController extends AbstractBaseController {

    @Autowired
    private SeoSettingsService seoSettingsService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private ServiceAdminHelper serviceAdminHelper;

    /**
     * Only callers holding the service admin or company admin authority reach this method.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getByServiceAdmin(@AuthSession AuthUser authUser) {

        // The company must exist and be active; an inactive company is treated the same as a
        // missing one.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // Matching on both ids means a service admin id from another company is not found.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // This check runs only after both lookups have passed, so it always receives a non-null
        // company.
        companyHelper.checkAuthUserForRoleService(authUser, company);

        List<SeoSettings> seoSettings = seoSettingsService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(seoSettings, APIStatus.ERR_SEO_SETTING_NOT_FOUND);

        return responseUtil.successResponse(seoSettings);
    }

    /**
     * Public lookup with no authority rule or session, used to fetch the settings for a rendered
     * page.
     */
    @RequestMapping(path = "/public/service-page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getByServiceAdminAndPage(
            @RequestParam(name = "domain") String domain,
            @RequestParam(name = "path", required = false, defaultValue = "") String path,
            @RequestParam(name = "is_page_details", required = false, defaultValue = "false") boolean isPageDetails) {

        Company company = null;
        ServiceAdmin serviceAdmin = null;
        // When the path parameter is omitted it arrives as an empty string, not null, before being
        // passed to the helper.
        CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
        company = pair.getValue1();
        serviceAdmin = pair.getValue2();

        // An omitted is_page_details defaults to false, which selects DEFAULT; only an explicit
        // true selects DETAILS.
        Constant.PageType type = isPageDetails ? Constant.PageType.DETAILS : Constant.PageType.DEFAULT;

        SeoSettings seoSettings = seoSettingsService.getByCompanyIdAndServiceAdminIdAndTypePage(company.getId(), serviceAdmin.getId(), type);
        ValidatorUtil.notNull(seoSettings, APIStatus.ERR_SEO_SETTING_NOT_FOUND);

        return responseUtil.successResponse(seoSettings);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateSeoSettings(@PathVariable("id") String id,
                                                             @Valid @RequestBody UpdateSeoSettingRequest updateSeoSettingRequest,
                                                             @AuthSession AuthUser authUser) {

        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        // The id is searched for only within the caller's own settings. An id that belongs to
        // another company or admin therefore ends in not-found instead of being updated.
        List<SeoSettings> ownSettings = seoSettingsService.getByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        SeoSettings seoSettings = ownSettings == null ? null : ownSettings.stream()
                .filter(s -> s != null && id.equals(s.getId()))
                .findFirst()
                .orElse(null);
        ValidatorUtil.notNull(seoSettings, APIStatus.ERR_SEO_SETTING_NOT_FOUND);

        // A null field leaves the stored value unchanged. A non-null value is trimmed first, so "
        // Home  " is stored as "Home" and a blank string is stored as empty.
        if (updateSeoSettingRequest.getTitle() != null) {
            seoSettings.setTitle(updateSeoSettingRequest.getTitle().trim());
        }

        // The request's description is written to the entity's meta description.
        if (updateSeoSettingRequest.getDescription() != null) {
            seoSettings.setMetaDescription(updateSeoSettingRequest.getDescription().trim());
        }

        // Saving happens once, after both optional changes, and the response returns the modified
        // entity.
        seoSettingsService.save(seoSettings);

        return responseUtil.successResponse(seoSettings);
    }
}
