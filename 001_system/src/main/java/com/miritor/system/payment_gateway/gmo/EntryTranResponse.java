/*
 * Carries the access ID and pass from a transaction registration, which execTran sends back to
 * identify it.
 */
package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

@Data
public class EntryTranResponse {
  private String accessID;
  private String accessPass;
}
