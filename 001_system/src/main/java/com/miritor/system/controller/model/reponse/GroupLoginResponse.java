/*
 * Builds the response for a group login from the Redis session's access token and expiry, the
 * group's id, company and name, and a domain the caller passes in. Both mapping constructors copy
 * the same base fields. The longer one also fills the exceeded-session message and its display
 * flag, which the shorter one leaves null and false.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.redis.model.RedisSession;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GroupLoginResponse {

    private String accessToken;

    /**
     * Written as a string in year/month/day hour:minute:second form instead of a numeric
     * timestamp.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date expireDate;

    private long id;

    private long companyId;

    private String name;

    private String domain;

    private int roleLevel;

  public GroupLoginResponse(RedisSession session, UserGroup userGroup, String domain) {
    this.accessToken = session.getAccessToken();
    this.expireDate = session.getExpireDate();
    this.id = userGroup.getId();
    this.companyId = userGroup.getCompanyId();
    this.name = userGroup.getName();
    this.domain = domain;
    // Role level comes from the session's authenticated user and its system role, not from the
    // group, so the session must carry both or this chain throws NullPointerException.
    this.roleLevel = session.getAuthUser().getSystemRole().getLevel();
  }

  /**
   * Declared after the constructors, but the Lombok all-args constructor takes parameters in field
   * declaration order, so these two come last.
   */
  private String exceededSessionMessage;
  private boolean isDisplayMessageExceededSession;

  public GroupLoginResponse(RedisSession session, UserGroup userGroup, String domain, String exceededSessionMessage,
      boolean isDisplayMessageExceededSession) {
    this.accessToken = session.getAccessToken();
    this.expireDate = session.getExpireDate();
    this.id = userGroup.getId();
    this.companyId = userGroup.getCompanyId();
    this.name = userGroup.getName();
    this.domain = domain;
    this.roleLevel = session.getAuthUser().getSystemRole().getLevel();
    this.exceededSessionMessage = exceededSessionMessage;
    this.isDisplayMessageExceededSession = isDisplayMessageExceededSession;
  }
}
