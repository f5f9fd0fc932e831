/*
 * Holds the fields for creating a user, checked by Bean Validation. The group id must be non-null,
 * and the email and lang must be non-blank. String lengths are bounded: full name 64, lang 32 and
 * the others 255. Lombok supplies getters, setters, a no-arg constructor for JSON binding and an
 * all-args constructor in field order.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserRequest {

    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Long userGroupId;

    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String fullName;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String email;

    /**
     * Only the length is checked; null passes and no format check is made.
     */
    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String passwordHash;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 32, message = "Maximum length of {fieldName} is {max} characters")
    private String lang;

    /**
     * Bound from the JSON key is_account_status. As a primitive it stays false when the key is
     * absent.
     */
    @JsonProperty("is_account_status")
    private boolean isAccountStatus;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param01;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param02;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param03;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param04;

    @Size(max = 255, message = "Maximum length of {fieldName} is {max} characters")
    private String param05;

    /**
     * Primitive int, so an absent loginType becomes 0.
     */
    private int loginType;

    /**
     * The contract start and end are unvalidated strings; nothing checks their format or that
     * start precedes end.
     */
    private String contractStart;

    private String contractEnd;

    private List<AddSubscription> contentGroupList;
}
