/*
 * Tests a set of gateway credentials with live calls through the card service and reports whether
 * each required reply came back.
 */
package com.miritor.system.payment_gateway.gmo;

import com.miritor.system.common.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GmoCardHelper {
  @Autowired
  private GmoCardService gmoCardService;

  // Verifies the site and shop credentials by saving and deleting a throwaway member,
  // then registering a test transaction.
  public boolean checkSettingInfo(String siteID, String sitePass, String shopID, String shopPass) {
    // The same random 12-character value serves as both the throwaway member ID and the test order
    // ID.
    String randomString = StringUtil.generateRandomString(12, true);
    SaveMemberResponse saveMemberResponse = gmoCardService.saveMember(siteID, sitePass, randomString);
    if (saveMemberResponse == null) {
      return false;
    }
    // The deletion's outcome is ignored, so only the member save and the transaction registration
    // decide the result.
    gmoCardService.deleteMember(siteID, sitePass, randomString);
    EntryTranResponse entryTranResponse = gmoCardService.entryTran(shopID, shopPass, randomString, 100);
    if (entryTranResponse == null) {
      return false;
    }
    return true;
  }
}
