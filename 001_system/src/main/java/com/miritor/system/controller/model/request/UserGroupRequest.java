/*
 * Carries the settings for creating a user group: name, user and session limits, allowed IP
 * addresses, login options, expiry, contract dates and subscriptions. The limits are primitive
 * ints, so an omitted value arrives as 0.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserGroupRequest {
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private int maxUser;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private int session;
    private List<String> ipAddress;
    private int optionLogin;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private int expiryPeriodNumber;
    private Boolean isAutoLogin;
    private int loginType;
    private String contractStart;
    private String contractEnd;
    private List<AddSubscription> contentGroupList;
}
