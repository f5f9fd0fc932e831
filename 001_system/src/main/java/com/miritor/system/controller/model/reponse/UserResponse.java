/*
 * Turns a user entity into a JSON response body, with Lombok adding accessors plus no-argument and
 * all-arguments constructors. The four-argument constructor copies the entity and also attaches
 * content groups, subscription plans, a plan count and gidpk. The one-argument constructor copies
 * only the entity's own fields, so those extras stay null or zero. Audit timestamps are written as
 * formatted strings, and the two lists are omitted from the JSON when they are null.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.entity.User;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserResponse {
    private Long id;
    private String fullName;
    private String email;
    private String username;
    private Long companyId;
    private Long userGroupId;
    private String gidpk;

    private int roleLevel;
    private String lang;
    private int status;
    
    /**
     * This pins the key to is_account_status; without it, Jackson would derive "accountStatus"
     * from the Lombok getter isAccountStatus().
     */
    @JsonProperty("is_account_status")
    private boolean isAccountStatus;
    private String param01;
    private String param02;
    private String param03;
    private String param04;
    private String param05;
    private int loginType;
    private Date contractStart;
    private Date contractEnd;
    private String beUserID;
    /**
     * As a primitive it reads 0 after the one-argument constructor, so JSON cannot tell a real
     * zero from a count that was never supplied.
     */
    private long numberSubscriptionPlan;
    /**
     * There is no explicit name, so the Lombok getter isSubscribeMail() makes Jackson write
     * "subscribeMail", unlike is_account_status above.
     */
    private boolean isSubscribeMail;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    protected Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    protected Date updatedDate;

    /**
     * These fields have package access but still get Lombok accessors; NON_NULL omits them
     * whenever they are null, as they are after UserResponse(User).
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    List<ContentGroupRe> contentGroupList;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    List<UserSubscriptionPlan> subscriptionPlans;

    /**
     * The count is taken as given rather than from subscriptionPlans.size(), so a caller may pass,
     * for example, 3 plans with a total of 12.
     */
    public UserResponse(User user, List<ContentGroupRe> contentGroupList, List<UserSubscriptionPlan> subscriptionPlans, long numberSubscriptionPlan) {
        this.id = user.getId();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
        this.username = user.getUsername();
        this.companyId = user.getCompanyId();
        this.userGroupId = user.getUserGroupId();
        this.roleLevel = user.getRoleLevel();
        this.lang = user.getLang();
        this.status = user.getStatus();
        this.isAccountStatus = user.isAccountStatus();
        this.param01 = user.getParam01();
        this.param02 = user.getParam02();
        this.param03 = user.getParam03();
        this.param04 = user.getParam04();
        this.param05 = user.getParam05();
        this.beUserID = user.getBeUserID();
        this.loginType = user.getLoginType();
        this.contractStart = user.getContractStart();
        this.contractEnd = user.getContractEnd();
        this.createdDate = user.getCreatedDate();
        this.updatedDate = user.getUpdatedDate();
        this.numberSubscriptionPlan = numberSubscriptionPlan;
        this.isSubscribeMail = user.isSubscribeMail();
        this.contentGroupList = contentGroupList;
        this.subscriptionPlans = subscriptionPlans;
        // gidpk is filled only in this constructor; UserResponse(User) leaves it null.
        this.gidpk = user.getGakkenId();
    }
    /**
     * Copies the same entity fields except gidpk, so both lists stay null and vanish from the
     * JSON, and numberSubscriptionPlan stays 0.
     */
    public UserResponse(User user) {
        this.id = user.getId();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
        this.username = user.getUsername();
        this.companyId = user.getCompanyId();
        this.userGroupId = user.getUserGroupId();
        this.roleLevel = user.getRoleLevel();
        this.lang = user.getLang();
        this.status = user.getStatus();
        this.isAccountStatus = user.isAccountStatus();
        this.param01 = user.getParam01();
        this.param02 = user.getParam02();
        this.param03 = user.getParam03();
        this.param04 = user.getParam04();
        this.param05 = user.getParam05();
        this.beUserID = user.getBeUserID();
        this.loginType = user.getLoginType();
        this.contractStart = user.getContractStart();
        this.contractEnd = user.getContractEnd();
        this.createdDate = user.getCreatedDate();
        this.updatedDate = user.getUpdatedDate();
        this.isSubscribeMail = user.isSubscribeMail();
    }
}
