/*
 * Carries the content of a sent email in English and Japanese variants, covering subject, body,
 * sender, terms, inquiry form and privacy policy, plus a default flag and the email type. Only the
 * type is required.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.util.Constant;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.validation.constraints.NotNull;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateCustomSentEmail {

    @JsonProperty(value = "is_default")
    private Boolean isDefault;

    private String subjectEn;

    private String subjectJa;

    private String bodyEn;

    private String bodyJa;

    private String senderEn;

    private String termsEn;

    private String inquiryFormEn;

    private String privacyPolicyEn;

    private String senderJa;

    private String termsJa;

    private String inquiryFormJa;

    private String privacyPolicyJa;

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Constant.SentEmailType sentEmailType;
}
