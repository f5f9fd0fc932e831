/*
 * REST endpoints under /api/v1/button that create, read, edit, page, list and soft-delete buttons
 * owned by the caller's company id and service admin id. Every handler first loads the caller's
 * company with ACTIVE status and fails with ERR_COMPANY_NOT_FOUND when none is found. It then
 * passes that company with the caller to companyHelper.checkAuthUserForRoleService, and only after
 * that reads or writes buttons. Id lookups filter on both the company id and the service admin id,
 * so a button outside the caller's scope gives ERR_BUTTON_NOT_FOUND. Results are wrapped by
 * responseUtil, which is inherited from AbstractBaseController because it is not declared here.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.ButtonRequest;
import com.miritor.system.controller.model.request.UpdateButtonRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.helper.ButtonHelper;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.relative_button.RelativeButtonService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/button")
public class ButtonController extends AbstractBaseController {
    @Autowired
    private ButtonService buttonService;
    /**
     * Used only by deleteButton, to deactivate the RelativeButton rows that point at a button
     * before the button itself is deactivated.
     */
    @Autowired
    private RelativeButtonService relativeButtonService;
    /**
     * Used only by createButton, which hands all field values to ButtonHelper.createButton.
     */
    @Autowired
    private ButtonHelper buttonHelper;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Creates a button for the caller's company id and service admin id; the service admin id
     * comes from the session, not from the request body.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createButton(@Valid @RequestBody ButtonRequest buttonRequest,
                                                         @AuthSession AuthUser authUser) {
        // The company must exist with ACTIVE status, so a caller whose company is inactive is
        // refused here before any button work.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        // Called with the loaded company on every endpoint, always before any button lookup or
        // write.
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Only the name is trimmed here, so a name of "  Buy  " is stored as "Buy"; colours and
        // icon are passed as received, unlike updateButton, which trims them.
        Button button = buttonHelper.createButton(authUser.getCompanyId(), authUser.getServiceAdminId(),
                buttonRequest.getName().trim(), buttonRequest.getBackgroundColor(),buttonRequest.getBorderColor(),buttonRequest.getColor(),
                buttonRequest.getHoverBackgroundColor(),buttonRequest.getHoverColor(),
                buttonRequest.getHoverBorderColor(),buttonRequest.getHeight(),buttonRequest.getWidth(),
                buttonRequest.getIcon(),buttonRequest.getIsShowIcon());
        return responseUtil.successResponse(button);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getButtonDetail(@PathVariable("id") Long id,
                                                              @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The lookup includes both scope ids, so an id that exists under another company or
        // service admin yields null and ERR_BUTTON_NOT_FOUND.
        Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
        return responseUtil.successResponse(button);
    }

    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateButton(@PathVariable("id") Long id,
                                                         @Valid @RequestBody UpdateButtonRequest updateButtonRequest,
                                                         @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The same scoped lookup as getButtonDetail, so only buttons in the caller's scope can be
        // edited.
        Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
        // A name is replaced only when it is non-null and non-blank after trimming; sending "   "
        // keeps the old name.
        if (updateButtonRequest.getName() != null && !updateButtonRequest.getName().trim().isEmpty()) {
            button.setName(updateButtonRequest.getName().trim());
        }
        // Colour fields follow null-means-unchanged, but an empty or blank string is trimmed to ""
        // and does overwrite the stored value.
        if (updateButtonRequest.getBorderColor() != null) {
            button.setBorderColor(updateButtonRequest.getBorderColor().trim());
        }
        if (updateButtonRequest.getColor() != null) {
            button.setColor(updateButtonRequest.getColor().trim());
        }
        if (updateButtonRequest.getHoverBackgroundColor() != null) {
            button.setHoverBackgroundColor(updateButtonRequest.getHoverBackgroundColor().trim());
        }
        if (updateButtonRequest.getBackgroundColor() != null) {
            button.setBackgroundColor(updateButtonRequest.getBackgroundColor().trim());
        }
        if (updateButtonRequest.getHoverColor() != null) {
            button.setHoverColor(updateButtonRequest.getHoverColor().trim());
        }
        if (updateButtonRequest.getHoverBorderColor() != null) {
            button.setHoverBorderColor(updateButtonRequest.getHoverBorderColor().trim());
        }
        // Height and width work differently from the other fields: omitting them or sending null
        // clears the stored value, so a request without height turns a saved height of 40 into
        // null.
        if (updateButtonRequest.getHeight() != null) {
            button.setHeight(updateButtonRequest.getHeight());
        }else{
            button.setHeight(null);
        }
        if (updateButtonRequest.getWidth() != null) {
            button.setWidth(updateButtonRequest.getWidth());
        }else{
            button.setWidth(null);
        }
        // The icon follows the same rule as the colours: null leaves it as it is, and any other
        // value is stored after trimming.
        if (updateButtonRequest.getIcon() != null) {
            button.setIcon(updateButtonRequest.getIcon().trim());
        }
        // Null leaves the show-icon flag unchanged, so only an explicit true or false changes it.
        if(updateButtonRequest.getIsShowIcon() != null) {
            button.setShowIcon(updateButtonRequest.getIsShowIcon());
        }
        // The entity changed above is saved and then returned as it is after saving.
        buttonService.saveAndUpdate(button);
        return responseUtil.successResponse(button);
    }

    /**
     * Paged search limited to the caller's scope; search_key defaults to "", page to 1, size to 5,
     * and sort to false, which is passed to the service as isAsc.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageButton(
            @RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
            @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
            @RequestParam(name = "page", required = false, defaultValue = "1") int page,
            @RequestParam(name = "size", required = false, defaultValue = "5") int size,
            @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // The page number is passed unchanged, so any conversion of the 1-based default to a
        // zero-based page is left to ButtonService.getAllByButton.
        Page<Button> buttons = buttonService.getAllByButton(authUser.getCompanyId(), authUser.getServiceAdminId(),
                searchKey, page, size, isAsc);
        return responseUtil.successResponse(buttons);
    }

    /**
     * Soft delete: the button and its linked RelativeButton rows are given INACTIVE status instead
     * of being removed.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteButton(@PathVariable("id") Long id,
                                                         @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
        // Linked rows are fetched with the same company id and service admin id, so links under
        // another scope are not touched.
        List<RelativeButton> relativeButtons = relativeButtonService.getAllByButtonIdAndCompanyIdAndServiceAdminId(button.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());
        // Saving happens only when links exist, so a button with none skips the batch save.
        if (!relativeButtons.isEmpty()) {
            relativeButtons.forEach(relativeButton -> {
                relativeButton.setStatus(Constant.Status.INACTIVE.getValue());
            });
            relativeButtonService.saveAndUpdateAll(relativeButtons);
        }
        // The button is deactivated after its links, through a separate save.
        button.setStatus(Constant.Status.INACTIVE.getValue());
        buttonService.saveAndUpdate(button);
        // The body is the fixed text "DELETE OK" and does not include the deactivated entity.
        return responseUtil.successResponse("DELETE OK");
    }

    /**
     * Returns every button in the caller's scope as one unpaged list, with no search or sort
     * parameters.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListButton(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // No status filter is applied here, so whether inactive buttons appear depends on
        // ButtonService.getAllByCompanyIdAndServiceAdminId.
        List<Button> buttonList = buttonService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        return responseUtil.successResponse(buttonList);
    }
}
