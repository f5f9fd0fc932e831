/*
 * Summarizes one user who went over a session limit: identity fields copied from the User, plus
 * the count the caller passes in.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.User;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ExceededSessionResponse {
    private String gakkenId;
    private String fullName;
    private String emailOrUsername;
    private long amountExceededSession;

    public ExceededSessionResponse(User user, long amountExceededSession) {
        this.gakkenId = user.getGakkenId();
        this.fullName = user.getFullName();
        // Uses the username and falls back to email only when the username is null; an empty
        // username is kept, and if both are null the field stays null.
        this.emailOrUsername = user.getUsername() != null ? user.getUsername() : user.getEmail();
        this.amountExceededSession = amountExceededSession;
    }
}
