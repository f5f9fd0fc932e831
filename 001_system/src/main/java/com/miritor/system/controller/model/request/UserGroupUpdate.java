/*
 * Carries the fields for editing a user group, matching the create request plus a staff role id.
 * Every number is a wrapper, so a field left out of the request is null.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UserGroupUpdate {
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String name;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private Integer maxUser;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private Integer session;
    private List<String> ipAddress;
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String staffRoleId;
    @Min(value = 1, message = "{fieldName} default is {value}")
    private Integer expiryPeriodNumber;
    private List<UpdateSubscription> contentGroupList;
    private Boolean isAutoLogin;
    private Integer loginType;
    private String contractStart;
    private String contractEnd;
}
