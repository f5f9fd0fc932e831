/*
 * Holds the data for creating a company together with its first user and its connection settings,
 * checked by Bean Validation before use. Most strings must be non-blank and within a length cap,
 * and the nested service admin request is validated only when it is present.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.CompanyType;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class CompanyRequest {
    /**
     * The message resolves to 'null' when the value is null and to 'empty' otherwise, so a name of
     * three spaces is reported as empty.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String nameCompany;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailCompany;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String ownerId;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String domain;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String emailUser;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String fullName;

    /**
     * Unlike its neighbours, this field has no length cap, only the non-blank rule.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String passwordHash;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 32, message = "Maximum length of {fieldName} is {max} characters")
    private String lang;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String beLoginName;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String bePassword;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String apiKey;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String beWebsiteHost;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String beViewerHost;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String userGroupRoleId;

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isSupportMobileApp;

    /**
     * The enum value must be present in the request.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private CompanyType companyType;

    /**
     * Cascades validation into the nested request; a null value skips it, so this block is
     * optional.
     */
    @Valid
    private SingleServiceAdminCreateRequest serviceAdminRequest;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String timeZone;
}
