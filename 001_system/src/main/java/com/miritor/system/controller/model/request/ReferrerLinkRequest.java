package com.miritor.system.controller.model.request;

import com.miritor.system.common.enumManage.ReferrerPage;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * One referrer link of a content: a null or unknown id adds a link, a known id updates it.
 */
@Data
public class ReferrerLinkRequest {
    private Long id;
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private ReferrerPage referrerPage;
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String link;
}
