/*
 * Flattens a User and its UserGroup into all-string fields for export, turning flags, dates,
 * status codes and a subscription count into text. Lombok supplies accessors and the empty and
 * all-fields constructors alongside the mapping constructor.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * ExportUserResponse class
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ExportUserResponse {
    private String userId;
    private String fullName;
    private String username;
    private String email;
    private String groupName;
    private String createdDate;
    private String accountStatus;
    private String subscriptions;
    private String status;
    private String param01;
    private String param02;
    private String param03;
    private String param04;
    private String param05;
    private String emailOrUsername;
    private String isSubscribeMail;
    private String contentGroupRefCode;
    private String userGroupRefCode;

    /**
     * Both user and userGroup are dereferenced without checks, so neither may be null.
     */
    public ExportUserResponse(User user, UserGroup userGroup, int subscriptions){
        userId = user.getBeUserID();
        fullName = user.getFullName();
        username = user.getUsername();
        email = user.getEmail();
        groupName = userGroup.getName();
        userGroupRefCode = userGroup.getRefCode();
        param01 = user.getParam01();
        param02 = user.getParam02();
        param03 = user.getParam03();
        param04 = user.getParam04();
        param05 = user.getParam05();
        // Prefers the email and falls back to the username only when the email is null; an empty
        // email string is kept as it is.
        emailOrUsername = user.getEmail() != null ? user.getEmail() : user.getUsername();
        // A true flag becomes "Y" and a false one becomes "N".
        isSubscribeMail = user.isSubscribeMail() ? "Y" :"N";
        // Formats the creation date as year/month/day separated by slashes through DateUtil.
        createdDate = DateUtil.getConvertDateString(user.getCreatedDate(), "yyyy/MM/dd");
        // A true account-status flag maps to "STOP" and a false one maps to "ALLOW".
        accountStatus = user.isAccountStatus() ? "STOP" : "ALLOW";
        status = Constant.Status.getName(user.getStatus());
        // The count is stored as decimal text, so 3 becomes "3".
        this.subscriptions = String.valueOf(subscriptions);
    }
}
