/*
 * Gson fills this from the save-card reply. cardSeq is the same kind of value that deleteCard and
 * execTran accept to pick a card.
 */
package com.miritor.system.payment_gateway.gmo;

import lombok.Data;

@Data
public class SaveCardResponse {
  private String cardSeq;
  private String cardNo;
  private String forward;
  private String brand;
  private String domesticFlag;
  private String issuerCode;
  private String debitPrepaidFlag;
  private String debitPrepaidIssuerName;
  private String forwardFinal;
}
