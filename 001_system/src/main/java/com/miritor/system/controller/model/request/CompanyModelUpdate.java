/*
 * Request body for updating company settings: name, email, domain, owner, backend hosts and
 * credentials, API key, time zone, and a nested service admin update. Every field is optional.
 * String fields are checked only against a maximum length, from 64 to 255 characters.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CompanyModelUpdate {
    /**
     * A null name passes. A 65-character name fails.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String email;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String domain;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String ownerId;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String beWebsiteHost;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String beViewerHost;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String beLoginName;

    /**
     * The password has the same 128-character limit as the login name.
     */
    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String bePassword;

    @Size(max = 128, message = "Maximum length of {fieldName} is {max} characters")
    private String apiKey;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String timeZone;

    private SingleServiceAdminUpdateRequest serviceAdminRequest;
}
