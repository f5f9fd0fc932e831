/*
 * Carries updated payment credentials for one service admin and company, identified by ids that
 * have no constraints and so may be null. The credential fields keep the same 100-character limits
 * as in ServiceAdminRequest, and @Data generates accessors, equals, hashCode and toString.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Size;

import lombok.Data;

@Data

public class ServiceAdminUpdatePayment {

  private Long serviceAdminId;

  private Long companyId;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String clientId;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String clientSecret;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String draritoTokenApi;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String gmoShopId;

  @Size(max = 100, message = "Maximum length of {fieldName} is {max} characters")
  private String gmoShopPass;
  
}
