/*
 * Serves REST endpoints under /api/v1/watermark that read, partly update and bulk-create watermark
 * settings, keyed by the caller's company id and service admin id. GET returns the caller's
 * record. PUT first checks that the company is active and that the caller may access it, then
 * copies only the request fields that are present onto the stored record and saves it. The reset
 * endpoint finds the service admins in the caller's scope, skips those that already have a
 * watermark, and saves a new default watermark for each of the rest.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateWatermarkRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.Watermark;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;
import com.miritor.system.service.watermark.WatermarkService;

import java.util.ArrayList;
import java.util.HashMap;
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

@RestController
@RequestMapping("/api/v1/watermark")
public class WatermarkController extends AbstractBaseController {

    @Autowired
    private WatermarkService watermarkService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private UserService userService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private UserAndSubscriptionPlanService userAndSubscriptionPlanService;

    @Autowired
    private APIService apiService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Looks up the record for the caller's company and service admin pair; a null result becomes
     * ERR_WATERMARK_NOT_FOUND. Unlike the other two endpoints, this one carries no role
     * annotation.
     */
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetail(@AuthSession AuthUser authUser) {
        Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);
        return this.responseUtil.successResponse(watermark);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateWatermark(@RequestBody @Valid UpdateWatermarkRequest updateWatermark, @AuthSession AuthUser authUser) {
        // The company must exist with ACTIVE status, or the request fails with
        // ERR_COMPANY_NOT_FOUND before any watermark is read.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // check the caller's access to the company
        companyHelper.checkAuthUserForRoleService(authUser, company);

        Watermark watermark = watermarkService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(watermark, APIStatus.ERR_WATERMARK_NOT_FOUND);

        // Partial update: each request field that is null (or blank, for strings) leaves the
        // stored value as it is.
        if (updateWatermark.getIsEnableWatermark() != null) {
            watermark.setEnableWatermark(updateWatermark.getIsEnableWatermark());
        }

        if (updateWatermark.getDefaultWatermark() != null) {
            // The returned enum is discarded; only the call on the raw value matters here.
            Constant.DefaultWatermark.getEnum(updateWatermark.getDefaultWatermark());
            watermark.setDefaultWatermark(updateWatermark.getDefaultWatermark());
            // Switching to CUSTOM needs content from either the request or the stored record.
            // Blank request content with stored content null fails with ERR_BAD_REQUEST; blank
            // request content with stored "ACME" passes and keeps "ACME".
            if (watermark.getDefaultWatermark() == Constant.DefaultWatermark.CUSTOM.getValue() && (updateWatermark.getWatermarkContent() == null || updateWatermark.getWatermarkContent().trim().isEmpty()) && (watermark.getWatermarkContent() == null || watermark.getWatermarkContent().trim().isEmpty()))
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Watermark Content is null");

            // if default watermark == default, set watermarkContent is null
            if (watermark.getDefaultWatermark() == Constant.DefaultWatermark.DEFAULT.getValue()) {
                // In DEFAULT mode any request content is also ignored, because the CUSTOM check
                // below does not match.
                watermark.setWatermarkContent(null);
            }
        }

        // Runs even when defaultWatermark was not sent, so content alone updates a record that is
        // already CUSTOM. In any other mode, content is ignored without error. The content is
        // stored untrimmed.
        if (watermark.getDefaultWatermark() == Constant.DefaultWatermark.CUSTOM.getValue()) {
            if (updateWatermark.getWatermarkContent() != null && !updateWatermark.getWatermarkContent().trim().isEmpty())
                watermark.setWatermarkContent(updateWatermark.getWatermarkContent());
        }

        // Color is stored as sent, without trimming, unlike position below.
        if (updateWatermark.getColor() != null && !updateWatermark.getColor().trim().isEmpty()) {
            watermark.setColor(updateWatermark.getColor());
        }

        if (updateWatermark.getPosition() != null && !updateWatermark.getPosition().trim().isEmpty()) {
            watermark.setPosition(updateWatermark.getPosition().trim());
        }

        if (updateWatermark.getFontSize() != null) {
            watermark.setFontSize(updateWatermark.getFontSize());
        }

        // The same object that was just saved is returned as the response body.
        watermarkService.save(watermark);
        return this.responseUtil.successResponse(watermark);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName(),T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(value = "/reset", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetAllWatermark(@AuthSession AuthUser authUser) {
        // Stays null if the role matches neither case; the method then creates nothing and returns
        // an empty list.
        List<ServiceAdmin> serviceAdminList = null;
        List<Watermark> watermarks = new ArrayList<>();
        Map<Long, ServiceAdmin> serviceAdminMap = new HashMap<>();

        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());
                watermarks = watermarkService.getAllWatermarkByCompanyId(authUser.getCompanyId());

                // Indexes admins by id so the loop below can read each one's company id;
                // Collectors.toMap throws IllegalStateException if an id repeats.
                serviceAdminMap = serviceAdminList.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));

                break;

            case SYSTEM_ADMIN:
                serviceAdminList = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());
                if (serviceAdminList != null && !serviceAdminList.isEmpty()) {
                    // Collects the distinct company ids of all active service admins so their
                    // watermarks load in one query.
                    List<Long> companyIds = serviceAdminList.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
                    watermarks = watermarkService.getAllWatermarkByCompanyIdIn(companyIds);

                    serviceAdminMap = serviceAdminList.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
                }

                break;
        }

        List<Watermark> watermarkList = new ArrayList<>();
        if (serviceAdminList != null && !serviceAdminList.isEmpty()) {
            // Candidate ids minus the admins that already own a watermark. For admins 1, 2 and 3
            // with a watermark only for 2, records are created for 1 and 3.
            List<Long> serviceAdminIdList = serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList());

            if (!watermarks.isEmpty()) {
                List<Long> serviceAdminIds = watermarks.stream().map(Watermark::getServiceAdminId).collect(Collectors.toList());
                serviceAdminIdList.removeAll(serviceAdminIds);
            }

            if (!serviceAdminIdList.isEmpty()) {
                for (Long serviceAdminId : serviceAdminIdList) {
                    // Always found, because the ids come from the same list the map was built
                    // from.
                    ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);

                    // New records use DEFAULT mode, black, enabled, font size 50 and
                    // bottom-center, and leave content unset.
                    Watermark watermark = new Watermark();
                    watermark.setCompanyId(serviceAdmin.getCompanyId());
                    watermark.setServiceAdminId(serviceAdminId);
                    watermark.setDefaultWatermark(Constant.DefaultWatermark.DEFAULT.getValue());
                    watermark.setColor("#000000");
                    watermark.setEnableWatermark(true);
                    watermark.setFontSize(50);
                    watermark.setPosition("bottom-center");

                    watermarkList.add(watermark);
                }

                // Saved in one saveAll call, and only when at least one admin lacked a watermark.
                watermarkService.saveAll(watermarkList);
            }
        }

        // Returns only the newly created records; existing watermarks are not changed or returned.
        return this.responseUtil.successResponse(watermarkList);
    }
}
