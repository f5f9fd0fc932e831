/*
 * Builds a response body from a user group and one user, plus values the caller passes in. The
 * mapping constructor reads id, company, service admin and name from the group, and beUserID and
 * cardNumber from the user. It takes domain, role level, token key, path and shop ID as given. It
 * dereferences both objects, so a null group or user throws NullPointerException.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.User;
import com.miritor.system.entity.UserGroup;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GroupInfoResponse {

    private long id;

    private long companyId;

    /**
     * Boxed Long, so unlike id and companyId it can carry null.
     */
    private Long serviceAdminId;

    private String name;

    private String domain;

    private int roleLevel;

    private String beUserID;

    private String cardNumber;

    private String tokenApiKey;

    private String path;

    private String shopID;

    public GroupInfoResponse(UserGroup userGroup, String domain, int roleLevel, User user, String tokenApiKey
            , String path, String shopID) {
        this.id = userGroup.getId();
        this.companyId = userGroup.getCompanyId();
        this.serviceAdminId = userGroup.getServiceAdminId();
        this.name = userGroup.getName();
        this.domain = domain;
        this.roleLevel = roleLevel;
        this.beUserID = user.getBeUserID();
        this.cardNumber = user.getCardNumber();
        this.tokenApiKey = tokenApiKey;
        this.path = path;
        this.shopID = shopID;
    }
}
