/*
 * Serves email templates over REST, each record keyed by company, service admin and a
 * SentEmailType. The read and update endpoints first load the caller's company in ACTIVE status
 * and check it with ValidatorUtil.notNull. They then pass it, with the caller, to
 * CompanyHelper.checkAuthUserForRoleService, and only after that touch records scoped to the
 * caller's company id and service admin id from the session. Update edits one existing record in
 * place and saves it, but never creates one. The reset endpoint is the only one that inserts
 * records, filling in FORGOT_PASSWORD records for service admins that have none. It is also the
 * only endpoint open to system admins and closed to service admins.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.SentEmailType;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.UpdateCustomSentEmail;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.CustomSentEmail;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.custom_sent_email.CustomSentEmailService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/custom-sent-email")
public class CustomSentEmailController extends AbstractBaseController {
    private static final Logger log = LoggerFactory.getLogger(CustomSentEmailController.class);

    @Autowired
    CustomSentEmailService customSentEmailService;
    @Autowired
    CompanyService companyService;
    @Autowired
    private ServiceAdminService serviceAdminService;

    @Autowired
    private CompanyHelper companyHelper;
    /**
     * Returns the single record that matches the caller's company id, the caller's service admin
     * id and the value of the requested type. The type request parameter is bound to a
     * SentEmailType constant. A missing record is reported as ERR_CUSTOM_SENT_EMAIL_NOT_FOUND
     * rather than returned as an empty body.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getDetail(@AuthSession AuthUser authUser, @RequestParam("type") SentEmailType sentEmailType) {
        // The helper check runs only after the company lookup has been validated, so the helper is
        // given the loaded company.
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        // Both ids come from the session, not from the request, so a caller reaches only the
        // template of its own company and service admin.
        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), sentEmailType.getValue());
        ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
        return responseUtil.successResponse(customSentEmail);
    }
    /**
     * Returns the caller's records across all types. Unlike getDetail, the list is returned as the
     * service gives it, with no not-found check.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.GET, path = "/list")
    public ResponseEntity<RestAPIResponse> getList(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<CustomSentEmail> customSentEmails = customSentEmailService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        return responseUtil.successResponse(customSentEmails);
    }

    /**
     * Partial update: a null request field leaves the stored value untouched, while any non-null
     * value replaces it, including an empty string. The type in the request body only selects
     * which record is edited, so the type itself cannot be changed here.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> update(@RequestBody @Valid UpdateCustomSentEmail updateCustomSentEmail, @AuthSession AuthUser authUser){
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        CustomSentEmail customSentEmail = customSentEmailService.getByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(), authUser.getServiceAdminId(), updateCustomSentEmail.getSentEmailType().getValue());
        ValidatorUtil.notNull(customSentEmail, APIStatus.ERR_CUSTOM_SENT_EMAIL_NOT_FOUND);
        // The flag is applied first because the check below reads the updated value. A request
        // that sets isDefault to true has all its content fields ignored in the same call, while
        // one that sets it to false gets its content applied in that same call.
        if(updateCustomSentEmail.getIsDefault() != null) {
            customSentEmail.setDefault(updateCustomSentEmail.getIsDefault());
        }
        // While the record stays default, only the flag can change, and the record is still saved.
        if(!customSentEmail.isDefault()){
            if(updateCustomSentEmail.getBodyEn() != null) {
                // An empty body skips both checks below but is still stored, which clears the
                // English body.
                if (!updateCustomSentEmail.getBodyEn().isEmpty()) {
                    // More than one placeholder is rejected. A body "Dear ${company_name} ... from
                    // ${company_name}" counts 2 and fails, while zero or one occurrence passes
                    // this step.
                    int companyName = StringUtils.countMatches(updateCustomSentEmail.getBodyEn(), "${company_name}");

                    if (companyName > 1) {
                        throw new ApplicationException(APIStatus.ERR_BODY_SENT_MAIL_INVALID);
                    }

                    // REGISTER_USER bodies get only the placeholder count check, and every other
                    // type is also checked by StringUtil.validateBody. The validator receives the
                    // trimmed text, but the untrimmed text is what gets stored.
                    if (!updateCustomSentEmail.getSentEmailType().equals(SentEmailType.REGISTER_USER)) {
                        StringUtil.validateBody(updateCustomSentEmail.getBodyEn().trim(), updateCustomSentEmail.getSentEmailType());
                    }
                }
                customSentEmail.setBodyEn(updateCustomSentEmail.getBodyEn());
            }
            if(updateCustomSentEmail.getSubjectEn() != null) {
                customSentEmail.setSubjectEn(updateCustomSentEmail.getSubjectEn());
            }
            // The Japanese body follows the same rules as the English one. English is checked
            // first, so an invalid English body fails the request before the Japanese body is
            // looked at, and the save at the end is not reached.
            if(updateCustomSentEmail.getBodyJa() != null) {
                if(!updateCustomSentEmail.getBodyJa().isEmpty()) {
                    int companyName = StringUtils.countMatches(updateCustomSentEmail.getBodyJa(), "${company_name}");

                    if (companyName > 1) {
                        throw new ApplicationException(APIStatus.ERR_BODY_SENT_MAIL_INVALID);
                    }

                    if (!updateCustomSentEmail.getSentEmailType().equals(SentEmailType.REGISTER_USER)) {
                        StringUtil.validateBody(updateCustomSentEmail.getBodyJa().trim(), updateCustomSentEmail.getSentEmailType());
                    }
                }
                customSentEmail.setBodyJa(updateCustomSentEmail.getBodyJa());
            }
            if(updateCustomSentEmail.getSubjectJa() != null) {
                customSentEmail.setSubjectJa(updateCustomSentEmail.getSubjectJa());
            }
            if(updateCustomSentEmail.getSenderEn() != null){
                customSentEmail.setSenderEn(updateCustomSentEmail.getSenderEn());
            }
            if(updateCustomSentEmail.getTermsEn() != null){
                customSentEmail.setTermsEn(updateCustomSentEmail.getTermsEn());
            }
            if(updateCustomSentEmail.getInquiryFormEn() != null){
                customSentEmail.setInquiryFormEn(updateCustomSentEmail.getInquiryFormEn());
            }
            if(updateCustomSentEmail.getPrivacyPolicyEn() != null){
                customSentEmail.setPrivacyPolicyEn(updateCustomSentEmail.getPrivacyPolicyEn());
            }
            if(updateCustomSentEmail.getSenderJa() != null){
                customSentEmail.setSenderJa(updateCustomSentEmail.getSenderJa());
            }
            if(updateCustomSentEmail.getTermsJa() != null){
                customSentEmail.setTermsJa(updateCustomSentEmail.getTermsJa());
            }
            if(updateCustomSentEmail.getInquiryFormJa() != null){
                customSentEmail.setInquiryFormJa(updateCustomSentEmail.getInquiryFormJa());
            }
            if(updateCustomSentEmail.getPrivacyPolicyJa() != null){
                customSentEmail.setPrivacyPolicyJa(updateCustomSentEmail.getPrivacyPolicyJa());
            }
        }
        // The save runs even when only the flag changed, or nothing changed. The response carries
        // the in-memory entity, not the result of save.
        customSentEmailService.save(customSentEmail);
        return responseUtil.successResponse(customSentEmail);
    }

    /**
     * Creates the missing FORGOT_PASSWORD records, each marked default with empty English and
     * Japanese subject and body; records that already exist are left as they are. Company admins
     * cover the service admins of their own company, and system admins cover every ACTIVE service
     * admin. The response holds only the newly built records, so it is an empty list when nothing
     * was missing.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).SYSTEM_ADMIN.getName())")
    @RequestMapping(value = "/reset" , method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> resetAllCustomSentEmail(@AuthSession AuthUser authUser) {
        // This list is shared by both branches and is returned as the response.
        List<CustomSentEmail> customSentEmailList = new ArrayList<>();
        switch (authUser.getSystemRole()) {
            case COMPANY_ADMIN:
                List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(authUser.getCompanyId());
                // Existing records are looked up by company and type only, not by service admin,
                // so this one list covers every service admin of the company.
                List<CustomSentEmail> customSentEmails = customSentEmailService.getAllByCompanyIdAndType(authUser.getCompanyId(), SentEmailType.FORGOT_PASSWORD.getValue());
                if (!serviceAdminList.isEmpty()) {
                    List<Long> serviceAdminIdList= serviceAdminList.stream().map(ServiceAdmin::getId).collect(Collectors.toList());
                    if(!customSentEmails.isEmpty()) {
                        List<Long> serviceAdminIds = customSentEmails.stream().map(CustomSentEmail::getServiceAdminId).collect(Collectors.toList());
                        // Removing the admins that already own a record leaves those that still
                        // need one. For example, admins [4, 5, 6] with a record for 5 leave [4,
                        // 6], and two records are built. removeAll drops every matching
                        // occurrence, so duplicate records for one admin do no harm.
                        serviceAdminIdList.removeAll(serviceAdminIds);
                    }
                    if (!serviceAdminIdList.isEmpty()) {
                        for (Long serviceAdminId: serviceAdminIdList) {
                            // The new record belongs to the caller's company, the same company
                            // whose admins were listed.
                            CustomSentEmail customSentEmail = new CustomSentEmail();
                            customSentEmail.setCompanyId(authUser.getCompanyId());
                            customSentEmail.setServiceAdminId(serviceAdminId);
                            customSentEmail.setSubjectEn("");
                            customSentEmail.setBodyEn("");
                            customSentEmail.setSubjectJa("");
                            customSentEmail.setBodyJa("");
                            // With default set to true, a later update call ignores content fields
                            // for this record until the flag is cleared.
                            customSentEmail.setDefault(true);
                            customSentEmail.setType(SentEmailType.FORGOT_PASSWORD.getValue());

                            customSentEmailList.add(customSentEmail);
                        }
                        customSentEmailService.saveAll(customSentEmailList);
                    }
                }
                break;
            case SYSTEM_ADMIN:
                // Only ACTIVE service admins get records. Their distinct company ids bound the
                // lookup of existing FORGOT_PASSWORD records, so one query serves all companies.
                List<ServiceAdmin> serviceAdminListForSystemAdmin = serviceAdminService.getByStatus(Constant.Status.ACTIVE.getValue());
                if (!serviceAdminListForSystemAdmin.isEmpty()) {
                    List<Long> serviceAdminIdList = serviceAdminListForSystemAdmin.stream().map(ServiceAdmin::getId).collect(Collectors.toList());
                    List<Long> companyIds = serviceAdminListForSystemAdmin.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
                    List<CustomSentEmail> customSentEmailsForServiceAdmin = customSentEmailService.getAllByCompanyIdInAndType(companyIds, SentEmailType.FORGOT_PASSWORD.getValue());
                    // Indexes the admins by id so each new record can take its own admin's company
                    // id. Collectors.toMap throws IllegalStateException if two admins share an id.
                    Map<Long, ServiceAdmin> serviceAdminMap = serviceAdminListForSystemAdmin.stream().collect(Collectors.toMap(ServiceAdmin::getId, Function.identity()));
                    if(!customSentEmailsForServiceAdmin.isEmpty()) {
                        List<Long> serviceAdminIds = customSentEmailsForServiceAdmin.stream().map(CustomSentEmail::getServiceAdminId).collect(Collectors.toList());
                        serviceAdminIdList.removeAll(serviceAdminIds);
                    }
                    if (!serviceAdminIdList.isEmpty()) {
                        for (Long serviceAdminId: serviceAdminIdList) {
                            // The map lookup here never returns null, because every id left in the
                            // list came from the same admin list the map was built from.
                            ServiceAdmin serviceAdmin = serviceAdminMap.get(serviceAdminId);
                            CustomSentEmail customSentEmail = new CustomSentEmail();
                            customSentEmail.setCompanyId(serviceAdmin.getCompanyId());
                            customSentEmail.setServiceAdminId(serviceAdminId);
                            customSentEmail.setSubjectEn("");
                            customSentEmail.setBodyEn("");
                            customSentEmail.setSubjectJa("");
                            customSentEmail.setBodyJa("");
                            customSentEmail.setDefault(true);
                            customSentEmail.setType(SentEmailType.FORGOT_PASSWORD.getValue());

                            customSentEmailList.add(customSentEmail);
                        }
                        customSentEmailService.saveAll(customSentEmailList);
                    }
                }
                break;
        }
        return responseUtil.successResponse(customSentEmailList);
    }
}
