/*
 * Builds the response for a user login from the Redis session's access token and expiry and the
 * user's identity, role level and language. It adds a domain and a path that the caller passes in.
 * The second constructor repeats the first and also fills the exceeded-session message and display
 * flag, which the first leaves null and false.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.entity.User;
import com.miritor.system.redis.model.RedisSession;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class LoginResponse {

    private String accessToken;

    /**
     * Serialized as a year/month/day hour:minute:second string, not a numeric timestamp.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date expireDate;

    private long id;

    private long companyId;

    private String fullName;

    private String email;

    private String username;

    private int roleLevel;

    private String lang;

    private String domain;

    private String beUserID;

    private String path;
    /**
     * Neither constructor sets this, so it stays null unless filled through its setter or the
     * all-args constructor.
     */
    private String appMobileAuthToken;

    private String exceededSessionMessage;

    /**
     * Lombok names this boolean's setter setDisplayMessageExceededSession, dropping the is prefix.
     */
    private boolean isDisplayMessageExceededSession;

    public LoginResponse(RedisSession session, User user, String domain, String path) {
        this.accessToken = session.getAccessToken();
        this.expireDate = session.getExpireDate();
        this.id = user.getId();
        this.companyId = user.getCompanyId();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
        this.username = user.getUsername();
        // Read from the user record here, whereas the group login response takes role level from
        // the session's system role.
        this.roleLevel = user.getRoleLevel();
        this.lang = user.getLang();
        this.domain = domain;
        this.beUserID = user.getBeUserID();
        this.path = path;
    }

    public LoginResponse(RedisSession session, User user, String domain, String path, String exceededSessionMessage,
            boolean isDisplayMessageExceededSession) {
        this.accessToken = session.getAccessToken();
        this.expireDate = session.getExpireDate();
        this.id = user.getId();
        this.companyId = user.getCompanyId();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
        this.username = user.getUsername();
        this.roleLevel = user.getRoleLevel();
        this.lang = user.getLang();
        this.domain = domain;
        this.beUserID = user.getBeUserID();
        this.path = path;

        this.exceededSessionMessage = exceededSessionMessage;
        this.isDisplayMessageExceededSession = isDisplayMessageExceededSession;
    }
}
