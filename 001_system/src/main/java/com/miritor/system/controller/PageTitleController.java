/*
 * Reads and updates the page title record tied to the caller's company and service admin. Both
 * endpoints first require the caller's company to be active and pass the role check, then load
 * that record; a missing record fails with ERR_PAGE_TITLE_NOT_FOUND and is never created here. The
 * update either stores the trimmed text or clears the title, saves, and returns the entity.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.PageTitle;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.page_title.PageTitleService;

import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/api/v1/page-title")
public class PageTitleController extends AbstractBaseController {
  @Autowired
  private PageTitleService pageTitleService;

  @Autowired
  private CompanyService companyService;

  @Autowired
  private CompanyHelper companyHelper;

  /**
   * This API get page title detail.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/detail",
      method = RequestMethod.GET)
  public ResponseEntity<RestAPIResponse> getPageTitleDetail(@AuthSession AuthUser authUser) {
    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    companyHelper.checkAuthUserForRoleService(authUser, company);

    // The record is keyed only by the session's company id and service admin id, so each admin
    // sees and edits only their own title.
    PageTitle pageTitle =
        pageTitleService.getPageTitleByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
            authUser.getServiceAdminId());
    ValidatorUtil.notNull(pageTitle, APIStatus.ERR_PAGE_TITLE_NOT_FOUND);
    return responseUtil.successResponse(pageTitle);
  }

  /**
   * This API update title page.
   */
  @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN"
      + ".getName(),T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
  @RequestMapping(path = "/update",
      method = RequestMethod.PUT)
  public ResponseEntity<RestAPIResponse> updateTitlePage(
      @RequestParam(name = "title_page", required = false) @Size(max = 255,
          message = "Maximum length of {fieldName} is {max} characters") String titlePage,
      @AuthSession AuthUser authUser) {
    Company company =
        companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
    ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
    companyHelper.checkAuthUserForRoleService(authUser, company);

    PageTitle pageTitle =
        pageTitleService.getPageTitleByCompanyIdAndServiceAdminId(authUser.getCompanyId(),
            authUser.getServiceAdminId());
    ValidatorUtil.notNull(pageTitle, APIStatus.ERR_PAGE_TITLE_NOT_FOUND);

    // Omitting title_page clears the stored title to null, while "  Home " is stored as "Home".
    // The 255 limit is checked on the value before trimming.
    if (titlePage != null) {
      pageTitle.setTitlePage(titlePage.trim());
    } else {
      pageTitle.setTitlePage(null);
    }
    // The same entity object is saved and then returned, so the response shows the trimmed or
    // cleared title.
    pageTitleService.saveAndUpdate(pageTitle);
    return responseUtil.successResponse(pageTitle);
  }
}
