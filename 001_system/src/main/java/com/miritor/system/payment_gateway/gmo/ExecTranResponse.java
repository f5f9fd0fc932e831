/*
 * Gson fills these string fields from the transaction-execution reply by matching key names, and
 * absent keys stay null.
 */
package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

@Data
public class ExecTranResponse {
  private String orderID;
  private String forward;
  private String method;
  private String payTimes;
  private String approve;
  private String tranID;
  private String tranDate;
  private String checkString;
  private String acs;
}
