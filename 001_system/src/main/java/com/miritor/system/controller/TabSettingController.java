/*
 * Serves the tab-setting admin screen for service admins and company admins, covering the caller's
 * single tab setting and the relative buttons attached to it. Every handler follows the same
 * order: load the caller's company with active status, guard it with ValidatorUtil.notNull, run
 * companyHelper.checkAuthUserForRoleService, then load the tab setting keyed by the caller's
 * company id and service admin id. Button handlers then look up the relative button by its id
 * together with the company, service admin and tab setting ids. All tenant ids come from the
 * authenticated AuthUser, never from the request body, and all replies are built through the
 * inherited responseUtil.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.TabSettingResponse;
import com.miritor.system.controller.model.request.RelativeButtonRequest;
import com.miritor.system.controller.model.request.UpdateRelativeButtonRequest;
import com.miritor.system.controller.model.request.UpdateTabSettingRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.entity.TabSetting;
import com.miritor.system.helper.ButtonHelper;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.tab_setting.TabSettingService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Mapped under /api/v1/tab-setting; every endpoint carries the same PreAuthorize rule, allowing
 * only the SERVICE_ADMIN or COMPANY_ADMIN authority.
 */
@RestController()
@RequestMapping("/api/v1/tab-setting")
public class TabSettingController extends AbstractBaseController
{

    @Autowired
    TabSettingService tabSettingService;

    @Autowired
    ButtonService buttonService;

    @Autowired
    RelativeButtonService relativeButtonService;

    /**
     * Builds new relative buttons for add-button and applies request changes for update-button.
     */
    @Autowired
    ButtonHelper buttonHelper;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Returns the caller's tab setting together with its relative buttons, wrapped in a
     * TabSettingResponse.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/detail",
        method = RequestMethod.GET
    )
    public ResponseEntity<RestAPIResponse> getTabSettingDetail(@AuthSession AuthUser authUser)
    {
        // Only a company whose status equals Constant.Status.ACTIVE is found, so an inactive
        // company gets ERR_COMPANY_NOT_FOUND here as well.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        // Runs after the null guard because it is handed the loaded company.
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // At most one tab setting is addressed per company and service admin pair, which is why no
        // id appears in the path.
        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        // Buttons are filtered by the tab setting id and both tenant ids, so only buttons of this
        // tab are listed.
        List<RelativeButton> relativeButtons = relativeButtonService.getAllByTabSettingIdAndCompanyIdAndServiceAdminId(tabSetting.getId(), authUser.getCompanyId(), authUser.getServiceAdminId());

        // The third TabSettingResponse argument is passed as null by this endpoint.
        return responseUtil.successResponse(new TabSettingResponse(tabSetting, relativeButtons, null));
    }

    /**
     * Partial update: color fields left null in the request keep their stored value, but font size
     * is always overwritten. For example, a body of {"color":" #fff "} stores "#fff", keeps both
     * background colors and the inactive color, and sets font size to null.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/update",
        method = RequestMethod.PUT
    )
    public ResponseEntity<RestAPIResponse> updateTabSetting(@Valid @RequestBody UpdateTabSettingRequest tabSettingRequest, @AuthSession AuthUser authUser)
    {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        // Supplied color strings are trimmed before they are stored.
        if (tabSettingRequest.getBackgroundColor() != null)
        {
            tabSetting.setBackgroundColor(tabSettingRequest.getBackgroundColor().trim());
        }

        if (tabSettingRequest.getColor() != null)
        {
            tabSetting.setColor(tabSettingRequest.getColor().trim());
        }

        // Unlike the color fields, a missing font size clears the stored value instead of keeping
        // it.
        if (tabSettingRequest.getFontSize() != null)
        {
            tabSetting.setFontSize(tabSettingRequest.getFontSize());
        } else {
            tabSetting.setFontSize(null);
        }

        if (tabSettingRequest.getColorInactive() != null)
        {
            tabSetting.setColorInactive(tabSettingRequest.getColorInactive().trim());
        }

        if (tabSettingRequest.getBackgroundColorInactive() != null)
        {
            tabSetting.setBackgroundColorInactive(tabSettingRequest.getBackgroundColorInactive().trim());
        }

        // The same entity instance that was just saved is returned to the client.
        tabSettingService.saveAndUpdate(tabSetting);

        return responseUtil.successResponse(tabSetting);
    }

    /**
     * Attaches one of the caller's buttons to the tab setting under a trimmed label and a chosen
     * action type.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/add-button",
        method = RequestMethod.POST
    )
    public ResponseEntity<RestAPIResponse> addButtonToTabSetting(@Valid @RequestBody RelativeButtonRequest relativeButtonRequest, @AuthSession AuthUser authUser)
    {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Converted before any lookup, and its getValue() is what gets stored on the new relative
        // button.
        Constant.ActionType actionType = Constant.ActionType.getEnum(relativeButtonRequest.getActionType());

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        // The referenced button has to belong to the caller's company and service admin, not just
        // exist.
        Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(relativeButtonRequest.getButtonId(), authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);

        // The two null arguments fill slots this tab-setting flow does not use; the created
        // relative button is returned as is.
        RelativeButton relativeButton = buttonHelper.createRelativeButton(
            actionType.getValue(), // actionType
            button.getId(), // buttonId
            null,
            null,
            tabSetting.getId(), // tabSettingId
            relativeButtonRequest.getLabel().trim(), // label
            authUser.getCompanyId(), // companyId
            authUser.getServiceAdminId() // serviceAdminId
        );

        return responseUtil.successResponse(relativeButton);
    }

    /**
     * Changes one relative button of the caller's tab setting; the id in the path is the relative
     * button id, not the button id.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/update-button/{id}",
        method = RequestMethod.PUT
    )
    public ResponseEntity<RestAPIResponse> updateButtonTabSetting(@PathVariable(name = "id") Long id, @Valid @RequestBody UpdateRelativeButtonRequest updateRelativeButton,
                                                               @AuthSession AuthUser authUser)
    {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        // Scoping by tab setting id keeps this handler to buttons of this tab, even when the same
        // tenant has other relative buttons.
        RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndTabSettingId(id, authUser.getCompanyId(), authUser.getServiceAdminId(),
                tabSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);

        // The helper receives the request, the loaded entity and the caller, and its return value
        // replaces the local reference before it is sent back.
        relativeButton = buttonHelper.updateButton(updateRelativeButton, relativeButton, authUser, authUser.getServiceAdminId());

        return responseUtil.successResponse(relativeButton);
    }

    /**
     * Reads a single relative button using the same scoped lookup as update-button and
     * delete-button.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/detail-button/{id}",
        method = RequestMethod.GET
    )
    public ResponseEntity<RestAPIResponse> getButtonTabSetting(@PathVariable(name = "id") Long id, @AuthSession AuthUser authUser)
    {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndTabSettingId(id, authUser.getCompanyId(), authUser.getServiceAdminId(),
                tabSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);

        return responseUtil.successResponse(relativeButton);
    }

    /**
     * Deletes a relative button softly rather than removing its row.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(
        path = "/delete-button/{id}",
        method = RequestMethod.DELETE
    )
    public ResponseEntity<RestAPIResponse> deleteButtonTabSetting(@PathVariable("id") Long id, @AuthSession AuthUser authUser)
    {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());

        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

        companyHelper.checkAuthUserForRoleService(authUser, company);

        TabSetting tabSetting = tabSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(tabSetting, APIStatus.ERR_TAB_SETTING_NOT_FOUND);

        RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndTabSettingId(id, authUser.getCompanyId(), authUser.getServiceAdminId(),
                tabSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);
        // Marks the button INACTIVE and saves it, so the record stays in storage.
        relativeButton.setStatus(Constant.Status.INACTIVE.getValue());
        relativeButtonService.saveAndUpdate(relativeButton);

        // Replies with a fixed text body instead of the changed entity.
        return responseUtil.successResponse("DELETE OK");
    }
}
