/*
 * Exposes REST endpoints under /api/v1/layout-setting to read, partially update and reset layout
 * and colour settings, each stored per pair of company id and service admin id. The detail and
 * update endpoints share a sequence: load the caller's company with ACTIVE status, check it with
 * ValidatorUtil, pass it with the user to companyHelper, then fetch the one setting for the user's
 * company and service admin ids. The reset endpoint works on many records at once. It resets every
 * existing setting in scope to defaults, creates default settings for service admins that have
 * none, and persists both groups in a single saveAll call.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.LayoutSettingRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.LayoutSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.layout_setting.LayoutSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * responseUtil is not declared in this class, so it is inherited from AbstractBaseController, and
 * every endpoint builds its reply through it.
 */
@RestController
@RequestMapping("/api/v1/layout-setting")
public class LayoutSettingController extends AbstractBaseController {

    @Autowired
    private LayoutSettingService layoutSettingService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Open to SERVICE_ADMIN and COMPANY_ADMIN authorities and returns the stored setting
     * unchanged, with no defaults filled in.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getLayoutSettingDetail(@AuthSession AuthUser authUser) {
        // The company must exist and have ACTIVE status, so an inactive company gets the same
        // ERR_COMPANY_NOT_FOUND outcome as a missing one.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
                Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The lookup keys on both the company id and the service admin id from the session, so
        // each service admin of a company has its own setting row.
        LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
                authUser.getServiceAdminId());
        ValidatorUtil.notNull(layoutSetting, APIStatus.ERR_LAYOUT_SETTING_NOT_FOUND);
        return responseUtil.successResponse(layoutSetting);
    }

    /**
     * Partial update: each request field that is null leaves the stored value untouched, and only
     * non-null fields are copied over. For example, a body holding only sidebarText " #333 "
     * changes just that field and stores "#333". Because values are trimmed rather than nulled, a
     * blank string is stored as "", so this endpoint cannot clear a field back to null.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateLayoutSetting(
            @Valid @RequestBody LayoutSettingRequest layoutSettingRequest, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),
                Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        LayoutSetting layoutSetting = layoutSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
                authUser.getServiceAdminId());
        ValidatorUtil.notNull(layoutSetting, APIStatus.ERR_LAYOUT_SETTING_NOT_FOUND);

        if (layoutSettingRequest.getViewPage() != null) {
            // called only to validate the requested view page
            Constant.ViewPage.getEnum(layoutSettingRequest.getViewPage());
            // The raw request value is stored, not the enum returned by getEnum, so the stored
            // form matches the form the client sent.
            layoutSetting.setViewPage(layoutSettingRequest.getViewPage());
        }

        // Boolean flags are copied as-is; only the string colour fields are trimmed.
        if (layoutSettingRequest.getIsFullScreenSearch() != null) {
            layoutSetting.setFullScreenSearch(layoutSettingRequest.getIsFullScreenSearch());
        }
        if(layoutSettingRequest.getSelectSearchValueBackground() != null) {
        	layoutSetting.setSelectSearchValueBackground(layoutSettingRequest.getSelectSearchValueBackground().trim());
        }
        if(layoutSettingRequest.getUnselectSearchValueBackground() != null) {
        	layoutSetting.setUnselectSearchValueBackground(layoutSettingRequest.getUnselectSearchValueBackground().trim());
        }
        if(layoutSettingRequest.getSelectSearchValueTextColor() != null) {
        	layoutSetting.setSelectSearchValueTextColor(layoutSettingRequest.getSelectSearchValueTextColor().trim());
        }
        if(layoutSettingRequest.getUnselectSearchValueTextColor() != null) {
        	layoutSetting.setUnselectSearchValueTextColor(layoutSettingRequest.getUnselectSearchValueTextColor().trim());
        }
        if(layoutSettingRequest.getSearchValueBorderColor() != null) {
        	layoutSetting.setSearchValueBorderColor(layoutSettingRequest.getSearchValueBorderColor().trim());
        }
        
        if (layoutSettingRequest.getSidebarBackground() != null) {
            layoutSetting.setSidebarBackground(layoutSettingRequest.getSidebarBackground().trim());
        }
        if (layoutSettingRequest.getSidebarHighlight() != null) {
            layoutSetting.setSidebarHighlight(layoutSettingRequest.getSidebarHighlight().trim());
        }
        if (layoutSettingRequest.getSidebarText() != null) {
            layoutSetting.setSidebarText(layoutSettingRequest.getSidebarText().trim());
        }
        if (layoutSettingRequest.getSidebarTextHighlight() != null) {
            layoutSetting.setSidebarTextHighlight(layoutSettingRequest.getSidebarTextHighlight().trim());
        }

        if (layoutSettingRequest.getBarBackground() != null) {
            layoutSetting.setBarBackground(layoutSettingRequest.getBarBackground().trim());
        }
        if (layoutSettingRequest.getBarText() != null) {
            layoutSetting.setBarText(layoutSettingRequest.getBarText().trim());
        }

        if (layoutSettingRequest.getSubscriptionPlanBackground() != null) {
            layoutSetting.setSubscriptionPlanBackground(layoutSettingRequest.getSubscriptionPlanBackground().trim());
        }
        if (layoutSettingRequest.getSubscriptionPlanText() != null) {
            layoutSetting.setSubscriptionPlanText(layoutSettingRequest.getSubscriptionPlanText().trim());
        }

        if (layoutSettingRequest.getMoreLessBackground() != null) {
            layoutSetting.setMoreLessBackground(layoutSettingRequest.getMoreLessBackground().trim());
        }
        if (layoutSettingRequest.getMoreLessTextColor() != null) {
            layoutSetting.setMoreLessTextColor(layoutSettingRequest.getMoreLessTextColor().trim());
        }
        if (layoutSettingRequest.getIsShowSidebar() != null) {
            layoutSetting.setShowSidebar(layoutSettingRequest.getIsShowSidebar());
        }
        // The margins get no bound check in this method; only the @Valid constraints on the
        // request body apply to them.
        if (layoutSettingRequest.getPageMarginLeft() != null) {
            layoutSetting.setPageMarginLeft(layoutSettingRequest.getPageMarginLeft());
        }
        if (layoutSettingRequest.getPageMarginRight() != null) {
            layoutSetting.setPageMarginRight(layoutSettingRequest.getPageMarginRight());
        }
        if (layoutSettingRequest.getPositionProfileUser() != null) {
            // called only to validate the requested profile position
            Constant.PositionProfileUser.getEnum(layoutSettingRequest.getPositionProfileUser());
            layoutSetting.setPositionProfileUser(layoutSettingRequest.getPositionProfileUser());
        }

        // Saving happens once, after every field is applied, and the same mutated entity object is
        // returned to the caller.
        layoutSettingService.saveAndUpdate(layoutSetting);
        return responseUtil.successResponse(layoutSetting);
    }

    /**
     * Open to COMPANY_ADMIN and SYSTEM_ADMIN. Reset sets viewPage to PAGE_SEARCH, sets showSidebar
     * and fullScreenSearch to true, and nulls every colour and margin field. positionProfileUser
     * and status are not touched on existing rows.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(value = "/reset-layout-setting", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetLayoutSettingList(@AuthSession AuthUser authUser) {

        // Stays null if the role matches neither case, so the response then carries null and
        // nothing is read or saved.
        List<LayoutSetting> layoutSettings = null;
        // The arrow-form cases do not fall through, so each role runs only its own block.
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN -> {
                // Company admin scope: the service admins of the caller's own company.
                List<ServiceAdmin> serviceAdminList = this.serviceAdminService.getByCompanyId(
                        authUser.getCompanyId());
                ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
                // All settings of the company are fetched and reset below, including any whose
                // service admin id is not in serviceAdminList.
                layoutSettings = layoutSettingService.getAllByCompanyId(authUser.getCompanyId());
                if (!serviceAdminList.isEmpty()) {
                    List<Long> serviceAdminIdList = serviceAdminList.stream().map(ServiceAdmin::getId).collect(
                            Collectors.toList());
                    if (!layoutSettings.isEmpty()) {
                        List<Long> serviceAdminIds = layoutSettings.stream().map(LayoutSetting::getServiceAdminId)
                                .collect(Collectors.toList());
                        // removeAll leaves the ids of service admins without any setting. For
                        // example, admins [1, 2, 3] with settings for [1, 3] leave [2], which gets
                        // a new default row below.
                        serviceAdminIdList.removeAll(serviceAdminIds);

                        for (LayoutSetting layoutSetting : layoutSettings
                        ) {
                            // Each reset in this loop and in the system admin loop has to stay
                            // identical so both roles produce the same defaults.
                            layoutSetting.setViewPage(Constant.ViewPage.PAGE_SEARCH.getValue());
                            layoutSetting.setShowSidebar(true);
                            layoutSetting.setSidebarBackground(null);
                            layoutSetting.setSidebarHighlight(null);
                            layoutSetting.setSidebarText(null);
                            layoutSetting.setSidebarTextHighlight(null);
                            layoutSetting.setBarBackground(null);
                            layoutSetting.setBarText(null);
                            layoutSetting.setMoreLessTextColor(null);
                            layoutSetting.setMoreLessBackground(null);
                            layoutSetting.setSubscriptionPlanText(null);
                            layoutSetting.setSubscriptionPlanBackground(null);
                            layoutSetting.setFullScreenSearch(true);
                            layoutSetting.setPageMarginRight(null);
                            layoutSetting.setPageMarginLeft(null);
                            layoutSetting.setSearchValueBorderColor(null);
                            layoutSetting.setSelectSearchValueTextColor(null);
                            layoutSetting.setUnselectSearchValueTextColor(null);
                            layoutSetting.setSelectSearchValueBackground(null);
                            layoutSetting.setUnselectSearchValueBackground(null);
                        }
                    }
                    if (!serviceAdminIdList.isEmpty()) {
                        for (Long serviceAdminId : serviceAdminIdList
                        ) {
                            // A new row gets its ids, viewPage, ACTIVE status and the two true
                            // flags. Every other field keeps whatever a freshly constructed
                            // LayoutSetting holds.
                            LayoutSetting layoutSetting = new LayoutSetting();
                            layoutSetting.setCompanyId(authUser.getCompanyId());
                            layoutSetting.setServiceAdminId(serviceAdminId);
                            layoutSetting.setViewPage(Constant.ViewPage.PAGE_SEARCH.getValue());
                            layoutSetting.setStatus(Constant.Status.ACTIVE.getValue());
                            layoutSetting.setShowSidebar(true);
                            layoutSetting.setFullScreenSearch(true);

                            // New rows are appended to the list returned by getAllByCompanyId, so
                            // that list must accept add for this step to work.
                            layoutSettings.add(layoutSetting);
                        }
                    }
                    // One saveAll call persists both the reset rows and the newly created ones
                    // together.
                    layoutSettingService.saveAll(layoutSettings);
                }

            }
            // System admin scope: every ACTIVE service admin across all companies.
            case SYSTEM_ADMIN -> {

                List<ServiceAdmin> serviceAdminList = this.serviceAdminService.getByStatus(
                        Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNullAndNotEmpty(serviceAdminList, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

                // distinct collapses repeated company ids so the settings of all those companies
                // are fetched in one query. For example, admins in companies [7, 7, 9] give [7,
                // 9].
                List<Long> companyIds = serviceAdminList.stream()
                        .map(ServiceAdmin::getCompanyId)
                        .distinct()
                        .collect(Collectors.toList());
                // The map supplies the company id for each new row below. Collectors.toMap throws
                // IllegalStateException if two service admins share an id.
                Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminList.stream().collect(Collectors
                        .toMap(ServiceAdmin::getId, Function.identity()));

                // Settings are fetched by company, so rows of inactive service admins in those
                // companies are reset too.
                layoutSettings = layoutSettingService.getAllByCompanyIdIn(companyIds);

                List<Long> serviceAdminIdList = serviceAdminList.stream().map(ServiceAdmin::getId).collect(
                        Collectors.toList());
                if (!layoutSettings.isEmpty()) {

                    List<Long> serviceAdminIds = layoutSettings.stream().map(LayoutSetting::getServiceAdminId)
                            .collect(Collectors.toList());
                    // After this step, serviceAdminIdList holds only the active service admins
                    // that have no setting yet.
                    serviceAdminIdList.removeAll(serviceAdminIds);
                    for (LayoutSetting layoutSetting : layoutSettings
                    ) {
                        layoutSetting.setViewPage(Constant.ViewPage.PAGE_SEARCH.getValue());
                        layoutSetting.setShowSidebar(true);
                        layoutSetting.setSidebarBackground(null);
                        layoutSetting.setSidebarHighlight(null);
                        layoutSetting.setSidebarText(null);
                        layoutSetting.setSidebarTextHighlight(null);
                        layoutSetting.setBarBackground(null);
                        layoutSetting.setBarText(null);
                        layoutSetting.setMoreLessTextColor(null);
                        layoutSetting.setMoreLessBackground(null);
                        layoutSetting.setSubscriptionPlanText(null);
                        layoutSetting.setSubscriptionPlanBackground(null);
                        layoutSetting.setFullScreenSearch(true);
                        layoutSetting.setPageMarginRight(null);
                        layoutSetting.setPageMarginLeft(null);
                        layoutSetting.setSearchValueBorderColor(null);
                        layoutSetting.setSelectSearchValueTextColor(null);
                        layoutSetting.setUnselectSearchValueTextColor(null);
                        layoutSetting.setSelectSearchValueBackground(null);
                        layoutSetting.setUnselectSearchValueBackground(null);
                    }
                }
                if (!serviceAdminIdList.isEmpty()) {
                    for (Long serviceAdminId : serviceAdminIdList
                    ) {
                        // serviceAdminIdList comes from the same serviceAdminList the map was
                        // built from, so this lookup finds every id it is given.
                        ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);
                        LayoutSetting layoutSetting = new LayoutSetting();
                        layoutSetting.setCompanyId(serviceAdmin.getCompanyId());
                        layoutSetting.setServiceAdminId(serviceAdminId);
                        layoutSetting.setViewPage(Constant.ViewPage.PAGE_SEARCH.getValue());
                        layoutSetting.setStatus(Constant.Status.ACTIVE.getValue());
                        layoutSetting.setShowSidebar(true);
                        layoutSetting.setFullScreenSearch(true);
                        layoutSettings.add(layoutSetting);
                    }
                }
                // Unlike the company admin case, this save is not inside a guard, and the earlier
                // non-empty check has already run.
                layoutSettingService.saveAll(layoutSettings);
            }
            default -> {
            }
        }

        // Returns the full saved list, reset rows followed by new ones, or null for a role matched
        // by neither case.
        return responseUtil.successResponse(layoutSettings);
    }

}
