/*
 * Returns a page of search terms for the caller's company and service admin, with an optional text
 * filter, date range, sort direction and sort field. The caller's company must be active and pass
 * the role check before any query runs. Optional start and end days are widened to the first and
 * last second of the day, then parsed. A value that does not parse stops the request with
 * ERR_DATE_SEARCH_TERM_FORMAT. Empty date strings become null bounds.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.PagingSearchTermResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.search_term.SearchTermService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/search-term")
public class SearchTermController extends AbstractBaseController {
  @Autowired
  private SearchTermService searchTermService;

  @Autowired
  private ServiceAdminService serviceAdminService;

  @Autowired
  private CompanyService companyService;

  @Autowired
  private CompanyHelper companyHelper;

  /**
   * This API used for paging search terms.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/page",
      method = RequestMethod.GET)
  public ResponseEntity<RestAPIResponse> getPageSearchTerm(@RequestParam(name = "page", required =
      false, defaultValue = "1") int page, @RequestParam(name = "size",
      required = false, defaultValue = "10") int size, @RequestParam(name = "sort", required =
      false, defaultValue = "false") boolean isAsc,
      @RequestParam(name = "search_key", required = false,
          defaultValue = "") String searchKey, @RequestParam(name = "start_date", required = false,
      defaultValue = "") String startDate,
      @RequestParam(name = "end_date", required = false,
          defaultValue = "") String endDate, @RequestParam(name = "sort_field", required = false,
      defaultValue = "") String sortField,
      @AuthSession AuthUser authUser) {
    // The request parameter named "sort" is the boolean isAsc, default false, while sort_field
    // names the column. Page and size are checked before any lookup.
    validatePageSize(page, size);

    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    companyHelper.checkAuthUserForRoleService(authUser, company);

    // The bound stays null when start_date is empty, which leaves the range open at the start.
    Date fromDate = null;
    if (startDate != null && !startDate.trim().isEmpty()) {
      // The time " 00:00:00" is appended to the trimmed day, so the range begins at the start of
      // that day. The day string alone is never parsed.
      startDate = startDate.trim() + " 00:00:00";
      fromDate = DateUtil.toDate(startDate.trim());
      // A null from DateUtil.toDate is treated as a format error, so a malformed day is rejected
      // rather than ignored.
      if (fromDate == null) {
        throw new ApplicationException(APIStatus.ERR_DATE_SEARCH_TERM_FORMAT);
      }
    }

    Date toDate = null;
    if (endDate != null && !endDate.trim().isEmpty()) {
      // Appending " 23:59:59" makes the end day inclusive, so terms recorded at any time on that
      // day fall inside the range.
      endDate = endDate.trim() + " 23:59:59";
      toDate = DateUtil.toDate(endDate.trim());
      if (toDate == null) {
        throw new ApplicationException(APIStatus.ERR_DATE_SEARCH_TERM_FORMAT);
      }
    }

    // An empty search_key or sort_field is passed on as "" rather than null. Scope comes from the
    // session's company and service admin, not from request parameters.
    Page<PagingSearchTermResponse> searchTermsPage = searchTermService
        .getSearchTermPaging(authUser.getCompanyId(), authUser.getServiceAdminId(), page,
            size, isAsc, searchKey, fromDate, toDate, sortField);
    return responseUtil.successResponse(searchTermsPage);
  }
}
