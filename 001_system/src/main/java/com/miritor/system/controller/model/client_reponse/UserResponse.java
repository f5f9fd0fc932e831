/*
 * Flattens a User entity into a response with id, full name, five free parameters, contract dates
 * and a derived login label. The group name and the email or username come from the caller, not
 * from the entity. The two dates serialize as compact date strings.
 */
package com.miritor.system.controller.model.client_reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.User;

import java.util.Date;

/**
 * USE_DEFAULTS fixes no inclusion rule here, so whether null fields appear follows the mapper's
 * default settings.
 */
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserResponse {
    private String groupName;
    private long id;
    private String fullName;
    private String emailOrUsername;
    private String param01;
    private String param02;
    private String param03;
    private String param04;
    private String param05;
    /**
     * Holds only "LOGIN" or "NONE", derived from the user's login type rather than from any
     * subscription field.
     */
    private String subscriptionType;

    /**
     * Serialized as an eight-digit year-month-day string with no time part.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyyMMdd")
    private Date subscriptionStart;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyyMMdd")
    private Date subscriptionEnd;


    /**
     * groupName and emailOrUsername are passed in, so the caller decides which group name and
     * identifier appear.
     */
    public UserResponse(User user, String groupName, String emailOrUsername) {
        // Only an exact match with the LOGIN level gives "LOGIN"; every other login type value,
        // whatever its level, gives "NONE".
        String loginType = "NONE";
        if (user.getLoginType() == Constant.UserLoginType.LOGIN.getLevel())
            loginType = "LOGIN";

        this.id = user.getId();
        this.groupName = groupName;
        this.fullName = user.getFullName();
        this.emailOrUsername = emailOrUsername;
        this.param01 = user.getParam01();
        this.param02 = user.getParam02();
        this.param03 = user.getParam03();
        this.param04 = user.getParam04();
        this.param05 = user.getParam05();
        this.subscriptionType = loginType;
        // The subscription start and end fields come from the user's contract start and end dates.
        this.subscriptionStart = user.getContractStart();
        this.subscriptionEnd = user.getContractEnd();
    }

    public String getGroupName() {
        return groupName;
    }

    public long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmailOrUsername() {
        return emailOrUsername;
    }

    public String getParam01() {
        return param01;
    }

    public String getParam02() {
        return param02;
    }

    public String getParam03() {
        return param03;
    }

    public String getParam04() {
        return param04;
    }

    public String getParam05() {
        return param05;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public Date getSubscriptionStart() {
        return subscriptionStart;
    }

    public Date getSubscriptionEnd() {
        return subscriptionEnd;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public void setEmailOrUsername(final String emailOrUsername) {
        this.emailOrUsername = emailOrUsername;
    }

    public void setParam01(final String param01) {
        this.param01 = param01;
    }

    public void setParam02(final String param02) {
        this.param02 = param02;
    }

    public void setParam03(final String param03) {
        this.param03 = param03;
    }

    public void setParam04(final String param04) {
        this.param04 = param04;
    }

    public void setParam05(final String param05) {
        this.param05 = param05;
    }

    public void setSubscriptionType(final String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public void setSubscriptionStart(final Date subscriptionStart) {
        this.subscriptionStart = subscriptionStart;
    }

    public void setSubscriptionEnd(final Date subscriptionEnd) {
        this.subscriptionEnd = subscriptionEnd;
    }
}
