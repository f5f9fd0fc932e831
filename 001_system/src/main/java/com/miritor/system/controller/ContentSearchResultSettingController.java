/*
 * Serves the admin endpoints for one content search result setting and the relative buttons
 * attached to it. Every handler first loads the caller's company with ACTIVE status, checks it
 * against ERR_COMPANY_NOT_FOUND and passes it with the caller to
 * companyHelper.checkAuthUserForRoleService. It then loads the single setting keyed by the
 * caller's company id and service admin id. The setting is never looked up by an id from the
 * request, so each caller reaches only the setting of its own company and service admin. Button
 * handlers then resolve a relative button by path id together with that setting's id and the same
 * two owner ids, and hand creation and edits to ButtonHelper.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.enumManage.ButtonFavouritePosition;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentSearchResultSettingResponse;
import com.miritor.system.controller.model.request.RelativeButtonRequest;
import com.miritor.system.controller.model.request.UpdateContentSearchResultSettingRequest;
import com.miritor.system.controller.model.request.UpdateRelativeButtonRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentSearchResultSetting;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.helper.ButtonHelper;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_search_result_setting.ContentSearchResultSettingService;
import com.miritor.system.service.relative_button.RelativeButtonService;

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
 * Extends AbstractBaseController, which supplies the responseUtil every handler uses to wrap its
 * result in a success response.
 */
@RestController
@RequestMapping(value = "/api/v1/content-search-result-setting")
public class ContentSearchResultSettingController extends AbstractBaseController {

    @Autowired
    private ContentSearchResultSettingService contentSearchResultSettingService;

    @Autowired
    ButtonService buttonService;

    @Autowired
    RelativeButtonService relativeButtonService;

    /**
     * Builds new RelativeButton records for the add handler and applies request edits for the
     * update handler, returning the resulting entity in both cases.
     */
    @Autowired
    ButtonHelper buttonHelper;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Returns the caller's setting together with its relative buttons; both SERVICE_ADMIN and
     * COMPANY_ADMIN are admitted, as on every handler in this class.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getContentSearchResultSetting(@AuthSession AuthUser authUser) {

        // Repeated at the top of every handler: a company that is missing or not ACTIVE is
        // reported with ERR_COMPANY_NOT_FOUND before any setting is read.
        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentSearchResultSetting resultSetting = contentSearchResultSettingService
                .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(resultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        // Buttons are filtered by the setting id and both owner ids, so the list holds only this
        // caller's buttons for this setting; an empty list is passed on as is.
        List<RelativeButton> relativeButtons = relativeButtonService
            .getAllByContentSearchResultSettingIdAndCompanyIdAndServiceAdminId(resultSetting.getId(),
                authUser.getCompanyId(), authUser.getServiceAdminId());

        return responseUtil.successResponse(new ContentSearchResultSettingResponse(resultSetting, relativeButtons ,null));
    }

    /**
     * Applies a partial update, but not uniformly: text and enum-like fields keep their stored
     * value when absent from the request, while height, width, buttonPosition and fontSize are
     * reset to null when absent.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateContentSearchResultSetting(@Valid @RequestBody UpdateContentSearchResultSettingRequest updateContentSetting,
                                                                            @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentSearchResultSetting resultSetting = contentSearchResultSettingService
            .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(resultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        // Example: a body holding only backgroundColor " #FFF " stores "#FFF". It leaves
        // borderColor, color, layout, series, sidebar, favourite position and popup unchanged, and
        // clears height, width, buttonPosition and fontSize.
        if (updateContentSetting.getBackgroundColor() != null) {
            resultSetting.setBackgroundColor(updateContentSetting.getBackgroundColor().trim());
        }
        if (updateContentSetting.getBorderColor() != null) {
            resultSetting.setBorderColor(updateContentSetting.getBorderColor().trim());
        }

        // The else branch is what lets a client clear the height, and it also means a client that
        // omits height to keep the old value loses it; width, buttonPosition and fontSize below
        // behave the same way.
        if (updateContentSetting.getHeight() != null) {
            resultSetting.setHeight(updateContentSetting.getHeight());
        } else {
            resultSetting.setHeight(null);
        }

        if (updateContentSetting.getWidth() != null) {
            resultSetting.setWidth(updateContentSetting.getWidth());
        } else {
            resultSetting.setWidth(null);
        }

        if (updateContentSetting.getButtonPosition() != null) {
            // validates the position value
            Constant.Position.getEnum(updateContentSetting.getButtonPosition());
            resultSetting.setButtonPosition(updateContentSetting.getButtonPosition());
        } else {
            resultSetting.setButtonPosition(null);
        }

        if (updateContentSetting.getColor() != null) {
            resultSetting.setColor(updateContentSetting.getColor().trim());
        }

        // Checked against ContentLayoutDetailType before assignment, so an unknown value raises
        // ERR_BAD_PARAMS and the save below is never reached.
        if (updateContentSetting.getContentLayoutDetail() != null) {
            if (!ContentLayoutDetailType.isExist(updateContentSetting.getContentLayoutDetail())) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Content layout detail type is invalid");
            }
            resultSetting.setContentLayoutDetail(updateContentSetting.getContentLayoutDetail());
        }

        // checkEnum is called only for its check; the raw request value, not a converted one, is
        // what gets stored.
        if (updateContentSetting.getParamSeriesContent() != null) {
            Constant.ParamSeriesContent.checkEnum(updateContentSetting.getParamSeriesContent());
            resultSetting.setParamSeriesContent(updateContentSetting.getParamSeriesContent());
        }

        if (updateContentSetting.getFontSize() != null) {
            resultSetting.setFontSize(updateContentSetting.getFontSize());
        } else {
            resultSetting.setFontSize(null);
        }

        // A wrapper type, so null means leave the flag as stored, while an explicit false turns
        // the sidebar off; the popup flag below follows the same rule.
        if (updateContentSetting.getIsShowSidebar() != null) {
            resultSetting.setShowSidebar(updateContentSetting.getIsShowSidebar());
        }

        // Same pattern as the layout check: an unknown favourite position raises ERR_BAD_PARAMS
        // and nothing is saved.
        if (updateContentSetting.getButtonFavouritePosition() != null) {
            if (!ButtonFavouritePosition.isExist(updateContentSetting.getButtonFavouritePosition())) {
                throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Button Favourite position is invalid");
            }
            resultSetting.setButtonFavouritePosition(updateContentSetting.getButtonFavouritePosition());
        }

        if (updateContentSetting.getIsShowPopup() != null) {
            resultSetting.setShowPopUp(updateContentSetting.getIsShowPopup());
        }

        // Persisted only after every check above has passed; the same in-memory entity is then
        // returned as the response body.
        contentSearchResultSettingService.saveAndUpdate(resultSetting);

        return responseUtil.successResponse(resultSetting);
    }

    /**
     * Links an existing Button of the caller to its setting as a new relative button with the
     * requested action type and label.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add-button", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> addButtonToContentSearchResultSetting(
        @Valid @RequestBody RelativeButtonRequest relativeButtonRequest,
        @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        // Parsed before any lookup, so an unknown action type fails before the setting or button
        // is read; the enum's getValue() is what is passed on to the helper.
        Constant.ActionType actionType = Constant.ActionType.getEnum(relativeButtonRequest.getActionType());

        ContentSearchResultSetting contentSearchResultSetting = contentSearchResultSettingService
            .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentSearchResultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        // The button must belong to the same company and service admin, so a button id from
        // another owner yields ERR_BUTTON_NOT_FOUND.
        Button button = buttonService
            .getByIdAndCompanyIdAndServiceAdminId(relativeButtonRequest.getButtonId(),
                authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
        // Of the id arguments, only the button id and the setting id are filled in. The label is
        // trimmed, so " Buy " becomes "Buy".
        RelativeButton relativeButton = buttonHelper.createRelativeButton(actionType.getValue(),
            button.getId(),
            null,
            contentSearchResultSetting.getId(),
            null,
            relativeButtonRequest.getLabel().trim(),
            authUser.getCompanyId(),
            authUser.getServiceAdminId());

        return  responseUtil.successResponse(relativeButton);
    }

    /**
     * The path id alone is not enough: the relative button must also carry this caller's setting
     * id, company id and service admin id, or ERR_RELATIVE_BUTTON_NOT_FOUND is reported.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update-button/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateButtonContentSearchResultSetting(@PathVariable(name = "id") Long id,
                                                                                  @Valid @RequestBody UpdateRelativeButtonRequest updateRelativeButton,
                                                                                  @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentSearchResultSetting contentSearchResultSetting = contentSearchResultSettingService
            .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentSearchResultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        RelativeButton relativeButton = relativeButtonService
            .getByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingId(id,
                authUser.getCompanyId(), authUser.getServiceAdminId(), contentSearchResultSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);

        // The helper's return value replaces the local reference and is what the client receives;
        // the service admin id is passed both inside authUser and on its own.
        relativeButton = buttonHelper.updateButton(updateRelativeButton, relativeButton, authUser, authUser.getServiceAdminId());

        return responseUtil.successResponse(relativeButton);
    }

    /**
     * Read-only counterpart of update-button, using the same four-key ownership lookup and
     * returning the entity as found.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail-button/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getButtonContentSearchResultSetting(@PathVariable(name = "id") Long id,
                                                                               @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentSearchResultSetting contentSearchResultSetting = contentSearchResultSettingService
            .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentSearchResultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        RelativeButton relativeButton = relativeButtonService
            .getByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingId(id,
                authUser.getCompanyId(), authUser.getServiceAdminId(), contentSearchResultSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);

        return responseUtil.successResponse(relativeButton);

    }

    /**
     * Deletes softly: the record stays and only its status changes to INACTIVE before it is saved.
     */
    @PreAuthorize(value = "hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(), "
        + "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete-button/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteButtonContentSearchResultSetting(@PathVariable("id") Long id,
                                                                                  @AuthSession AuthUser authUser) {

        Company company =  companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);

        ContentSearchResultSetting contentSearchResultSetting = contentSearchResultSettingService
            .getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());

        ValidatorUtil.notNull(contentSearchResultSetting, APIStatus.ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND);

        RelativeButton relativeButton = relativeButtonService
            .getByIdAndCompanyIdAndServiceAdminIdAndContentSearchResultSettingId(id,
                authUser.getCompanyId(), authUser.getServiceAdminId(), contentSearchResultSetting.getId());

        ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);

        relativeButton.setStatus(Constant.Status.INACTIVE.getValue());
        relativeButtonService.saveAndUpdate(relativeButton);

        // Responds with the fixed text "DELETE OK" rather than the updated entity.
        return responseUtil.successResponse("DELETE OK");
    }

}
