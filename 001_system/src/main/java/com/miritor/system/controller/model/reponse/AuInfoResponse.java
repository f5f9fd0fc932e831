/*
 * Flattens a User's account fields into one response and adds the domain, API token, path and shop
 * ID, which the caller supplies separately. Lombok also supplies an empty constructor and one
 * taking all fields in declaration order.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.entity.User;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AuInfoResponse {
    private long id;
    private long companyId;
    private Long serviceAdminId;
    private String fullName;
    private String email;
    private String username;
    private int roleLevel;
    private String lang;
    private String domain;
    private String beUserID;
    private String cardNumber;
    private String tokenApiKey;
    private String path;
    private String shopID;
    /**
     * The User-based constructor never sets this, so it stays null unless set through a setter or
     * the all-args constructor.
     */
    private CompanyType companyType;

    /**
     * Reads every user field through getters, so a null user throws NullPointerException before
     * anything is assigned. The extra arguments are stored as passed, with no check.
     */
    public AuInfoResponse(User user, String domain, String tokenApiKey, String path, String shopID) {
        this.id = user.getId();
        this.companyId = user.getCompanyId();
        this.serviceAdminId = user.getServiceAdminId();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
        this.username = user.getUsername();
        this.roleLevel = user.getRoleLevel();
        this.lang = user.getLang();
        this.domain = domain;
        this.beUserID = user.getBeUserID();
        this.cardNumber = user.getCardNumber();
        this.tokenApiKey = tokenApiKey;
        this.path = path;
        this.shopID = shopID;
    }
}
