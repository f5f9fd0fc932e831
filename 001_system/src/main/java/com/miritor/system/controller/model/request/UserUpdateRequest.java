/*
 * Carries a partial user update in which no field is required; the only checks are length limits
 * that apply when a value is present. The wrapper types (Long, Boolean, Integer) stay null when
 * their JSON key is missing, unlike the primitives in UserRequest. An absent field can therefore
 * be told apart from false or 0.
 */
package com.miritor.system.controller.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserUpdateRequest {

    private List<UpdateSubscription> contentGroupList;
    private Long userGroupId;

    /**
     * Both bounds apply together: null passes, while "A" and "" fail the minimum of 2 and a
     * 65-character name fails the maximum of 64.
     */
    @Size.List({
            @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters"),
            @Size(min = 2, message = "Min length of {fieldName} is {min} characters")
    })
    private String fullName;

    @Size(max = 32, message = "Maximum length of {fieldName} is {max} characters")
    private String lang;

    /**
     * Bound from is_account_status; it is null when the key is absent.
     */
    @JsonProperty("is_account_status")
    private Boolean isAccountStatus;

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

    private Integer loginType;

    /**
     * The contract dates and the mail and notify flags carry no constraints.
     */
    private String contractStart;
    private String contractEnd;
    private Boolean isSubscribeMail;
    private Boolean isReceiveNotify;
}
