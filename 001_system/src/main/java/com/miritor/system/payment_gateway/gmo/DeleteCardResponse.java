/*
 * Holds the card sequence value parsed from a card-deletion reply.
 */
package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

@Data
public class DeleteCardResponse {
  private String cardSeq;
}
