/*
 * Carries a single terms-of-service text string for the account login flow.
 */
package com.miritor.system.controller.model.request;

import lombok.Data;

@Data
public class GakkenTermsAndConditionRequest {

  /*学研アカウントでのサービス利用規約*/
  private String gakkenTermsAndCondition;
}
