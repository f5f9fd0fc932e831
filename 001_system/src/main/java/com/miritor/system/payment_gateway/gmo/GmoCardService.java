/*
 * Declares the card operations the gateway client offers: registering and executing a transaction,
 * creating and removing members, and saving, deleting and listing a member's cards.
 */
package com.miritor.system.payment_gateway.gmo;

import java.util.List;

public interface GmoCardService {
  EntryTranResponse entryTran(String shopID, String shopPass, String orderID, int amount);

  /**
   * Takes the entryTran reply so that its access ID and pass identify the registered transaction.
   */
  ExecTranResponse execTran(EntryTranResponse entryTranResponse, String orderID, String siteID, String sitePass,
                            String memberID, String cardSeq);

  SaveMemberResponse saveMember(String siteID, String sitePass, String memberID);

  void deleteMember(String siteID, String sitePass, String memberID);

  SaveCardResponse saveCard(String siteID, String sitePass, String memberID, String token);

  DeleteCardResponse deleteCard(String siteID, String sitePass, String memberID, String cardSeq);

  List<SearchCardResponse> searchCard(String siteID, String sitePass, String memberID);
}
