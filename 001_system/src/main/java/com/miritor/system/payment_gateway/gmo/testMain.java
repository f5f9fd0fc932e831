/*
 * Manual run that lists the cards stored for one member through GmoCardService, then prints the
 * list and its first undeleted card.
 */
package com.miritor.system.payment_gateway.gmo;

import com.miritor.system.common.util.StringUtil;

import java.util.List;

public class testMain {

    public static void main(String[] args) {
        GmoCardService cardService = new GmoCardServiceImp();

        StringUtil.generateRandomString(12, true);

        List<SearchCardResponse> searchCardResponses = cardService.searchCard("SITE_ID_PLACEHOLDER", "SITE_PASS_PLACEHOLDER", "MEMBER_ID_PLACEHOLDER");
        System.out.println(searchCardResponses);
        if (!searchCardResponses.isEmpty()) {
            // Keeps entries whose deleteFlag is "0", skipping null flags, and returns null when
            // none match.
            SearchCardResponse searchCardResponse = searchCardResponses.stream().filter(x -> x.getDeleteFlag() != null && x.getDeleteFlag().equals("0")).findFirst().orElse(null);
            System.out.println(searchCardResponse);
        }
    }
}
