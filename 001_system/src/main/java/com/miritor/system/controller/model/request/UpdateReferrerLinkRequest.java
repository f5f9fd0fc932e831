/*
 * Request body carrying a link string and the referrer page it applies to, with no validation
 * constraints.
 */
package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.ReferrerPage;

import lombok.Data;

@Data
public class UpdateReferrerLinkRequest {
    private String link;
    private ReferrerPage referrerPage;
}
