/*
 * Handles reading and updating the hash-tag display settings (font size plus selected and
 * deselected background and text colors) for the calling user's company and service admin. Both
 * handlers follow the same lookup chain: the active company from the session's company id, then
 * the service admin fetched with that company's id, then the setting row keyed by both. Each step
 * is checked with ValidatorUtil.notNull against its own not-found status before the next one runs.
 * The update handler writes the request's fields onto the loaded entity, saves it and returns it.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateHashTagSettingRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.HashTagSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.hash_tag_setting.HashTagSettingService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/hash-tag-setting")
public class HashTagSettingController extends AbstractBaseController {
    @Autowired
    private CompanyService companyService;
    @Autowired
    private HashTagSettingService hashTagSettingService;
    @Autowired
    private ServiceAdminService serviceAdminService;

    /**
     * Spring Security evaluates this expression before the method body runs, so only callers
     * holding the service-admin or company-admin authority get here.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateHashTagSetting(@Valid @RequestBody UpdateHashTagSettingRequest updateHashTagSettingRequest,
                                                                @AuthSession AuthUser authUser) {
        // The company must match the session's company id and have the active status value, so an
        // inactive company gets the same not-found status as a missing one.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // The service admin is fetched with both its session id and the resolved company's id,
        // tying the admin lookup to that company.
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // The setting is keyed by ids taken from the two validated entities rather than straight
        // from the session.
        HashTagSetting hashTagSetting = hashTagSettingService.getOneByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(hashTagSetting, APIStatus.ERR_HASH_TAG_SETTING_NOT_FOUND);
        // unlike the colors, a missing font size clears the stored value
        if (updateHashTagSettingRequest.getFontSize() != null) {
            hashTagSetting.setFontSize(updateHashTagSettingRequest.getFontSize());
        } else {
            hashTagSetting.setFontSize(null);
        }
        // Each color is written only when the request carries it, and is trimmed first, so " #fff
        // " is stored as "#fff". A blank string still passes the null check and is stored as an
        // empty string.
        if (updateHashTagSettingRequest.getSelectedBackground() != null) {
            hashTagSetting.setSelectedBackground(updateHashTagSettingRequest.getSelectedBackground().trim());
        }
        if (updateHashTagSettingRequest.getDeselectedBackground() != null) {
            hashTagSetting.setDeselectedBackground(updateHashTagSettingRequest.getDeselectedBackground().trim());
        }
        if (updateHashTagSettingRequest.getSelectedTextColor() != null) {
            hashTagSetting.setSelectedTextColor(updateHashTagSettingRequest.getSelectedTextColor().trim());
        }
        if (updateHashTagSettingRequest.getDeselectedTextColor() != null) {
            hashTagSetting.setDeselectedTextColor(updateHashTagSettingRequest.getDeselectedTextColor().trim());
        }
        // Saving happens once, after every field is applied. The response carries this same
        // in-memory entity rather than a fresh read.
        hashTagSettingService.save(hashTagSetting);
        return responseUtil.successResponse(hashTagSetting);
    }

    /**
     * Same role rule as the update endpoint.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/get-hash-tag-setting", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getHashTagSetting(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), company.getId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);
        // This is the same lookup chain as the update, so both endpoints read and write the same
        // row; nothing is saved here.
        HashTagSetting hashTagSetting = hashTagSettingService.getOneByCompanyIdAndServiceAdminId(company.getId(), serviceAdmin.getId());
        ValidatorUtil.notNull(hashTagSetting, APIStatus.ERR_HASH_TAG_SETTING_NOT_FOUND);
        return responseUtil.successResponse(hashTagSetting);
    }
}
