/*
 * Serves a paged list of exceeded-session records to company or service admins, scoped to the
 * caller's company and service admin. The request's date strings are widened to whole days and
 * converted through DateUtil with the caller's time zone. The active company and the service admin
 * are then loaded, and both must exist. Records are fetched from ExceededSessionService only when
 * the service admin has exceeded-session detection switched on; otherwise an empty page is
 * returned. For GAKKEN_ID accounts, the page's Gakken ids are resolved in one bulk call through
 * GakkenIDLoginHelper, and each record's full name is filled in from the result.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ExceededSessionResponse;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.GakkenIDLoginHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.exceeded_session.ExceededSessionService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/v1/exceed-session")
public class ExceededSessionController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(ExceededSessionController.class);

    @Autowired
    private ExceededSessionService exceededSessionService;
    @Autowired
    private ServiceAdminService serviceAdminService;
    @Autowired
    private GakkenIDLoginHelper gakkenIDLoginHelper;
    @Autowired
    private CompanyService companyService;

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPaging(@RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                     @RequestParam(name = "size", required = false, defaultValue = "10") int size,
                                                     @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                     @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                     @RequestParam(name = "start_date", required = false, defaultValue = "") String startDateStr,
                                                     @RequestParam(name = "end_date", required = false, defaultValue = "") String endDateStr,
                                                     @RequestParam(name = "sort_field", required = false, defaultValue = "") String sortField,
                                                     @RequestParam(name = "time_zone", required = false, defaultValue = "") String timeZone,
                                                     @AuthSession AuthUser authUser) {

        validatePageSize(page, size);
        // The start date gets midnight and the end date 23:59:59, so the range covers both days
        // whole: a date D becomes "D 00:00:00" for the start bound and "D 23:59:59" for the end
        // bound.
        String startDateRequest = startDateStr != null ? startDateStr.trim() + " 00:00:00" : null;
        String endDateRequest = endDateStr != null ? endDateStr.trim() + " 23:59:59" : null;

        // zoneId decides the zone in which DateUtil.convertToUTC reads the two local date-time
        // strings before they become Date values.
        ZoneId zoneId = DateUtil.getZoneId(timeZone);

        Date startDate = null;
        Date endDate = null;

        if (startDateRequest != null) {
            startDate = DateUtil.convertToUTC(zoneId, startDateRequest.trim());
        }
        if (endDateRequest != null) {
            endDate = DateUtil.convertToUTC(zoneId, endDateRequest.trim());
        }

        log.info("start date: " + startDate);
        log.info("end date: " + endDate);

        // Both lookups are keyed by the caller's ids from the session. A company that is not
        // active, or a service admin outside this company, stops the request with the matching
        // error status before any records are read.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        ServiceAdmin serviceAdmin = serviceAdminService.getByIdAndCompanyId(authUser.getServiceAdminId(), authUser.getCompanyId());
        ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

        // This fallback page has no content and a total of zero. It is what the caller receives
        // when detection is switched off for this service admin.
        Page<ExceededSessionResponse> exceededSessionResponsePage = new PageImpl<>(new ArrayList<>(), PageRequest.of(page, size), 0);

        if (serviceAdmin.isDetectExceededSession()) {
            exceededSessionResponsePage = exceededSessionService.getPaging(authUser.getCompanyId(), authUser.getServiceAdminId(),
                    page, size, isAsc, searchKey, startDate, endDate, sortField);
        }

        if (AccountType.GAKKEN_ID.equals(serviceAdmin.getAccountType())) {
            // An empty page returns early, so the bulk Gakken lookup is not called when there are
            // no records to name.
            if (exceededSessionResponsePage.getContent().isEmpty()) {
                return responseUtil.successResponse(exceededSessionResponsePage);
            }

            Map<String, GakkenUserResponse> gakkenUserResponseMapByGidpk = new HashMap<>();
            // Blank ids are dropped and duplicates removed, so the bulk call asks once per
            // distinct Gakken id; records with ids A, A, empty and B give the list [A, B].
            List<String> gidpkList = exceededSessionResponsePage.getContent()
                    .stream()
                    .filter(item -> StringUtil.isNotNullAndNotEmpty(item.getGakkenId()))
                    .map(ExceededSessionResponse::getGakkenId)
                    .distinct()
                    .collect(Collectors.toList());

            log.info("getBulkUser get ExceededSession page");
            GakkenBulkUserResponse gakkenBulkUserResponse = gakkenIDLoginHelper.getBulkUser(gidpkList, serviceAdmin, company);
            // With no response or an empty id list the map stays empty, and every record below is
            // looked up against it and gets a null user.
            if (gakkenBulkUserResponse != null && gakkenBulkUserResponse.getGidList() != null
                    && !gakkenBulkUserResponse.getGidList().isEmpty()) {
                // Collectors.toMap throws IllegalStateException if the response holds two users
                // with the same gidpk.
                gakkenUserResponseMapByGidpk = gakkenBulkUserResponse.getGidList()
                        .stream()
                        .collect(Collectors.toMap(GakkenUserResponse::getGidpk, Function.identity()));
            }

            for (ExceededSessionResponse exceededSessionResponse : exceededSessionResponsePage) {
                if (serviceAdmin.getAccountType().equals(AccountType.GAKKEN_ID)) {
                    // Records without a Gakken id, or whose id the bulk response did not return,
                    // pass null to getFullNameFromGakkenUserResponse, which then decides the full
                    // name that is set.
                    GakkenUserResponse gakkenUserResponse = (exceededSessionResponse.getGakkenId() != null) ?
                            gakkenUserResponseMapByGidpk.get(exceededSessionResponse.getGakkenId()) : null;

                    String fullName = gakkenIDLoginHelper.getFullNameFromGakkenUserResponse(gakkenUserResponse);
                    exceededSessionResponse.setFullName(fullName);
                }
            }
        }

        return responseUtil.successResponse(exceededSessionResponsePage);
    }
}
