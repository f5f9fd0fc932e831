/*
 * Holds the member ID echoed in a member-creation reply.
 */
package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

@Data
public class SaveMemberResponse {
  private String memberID;
}
