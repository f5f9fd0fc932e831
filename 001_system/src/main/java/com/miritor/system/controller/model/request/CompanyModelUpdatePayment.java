/*
 * Carries optional merchant payment credentials for a company; each string is capped at 100
 * characters, and a null field passes the size check.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CompanyModelUpdatePayment {
    private Long companyId;

    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String merchantCcid;

    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String merchantSecretKey;

    @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
    private String tokenApiKey;
}
