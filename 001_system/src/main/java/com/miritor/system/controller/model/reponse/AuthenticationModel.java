package com.miritor.system.controller.model.reponse;

import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;

import lombok.Data;

/**
 * The Google account read from a verified ID token: googleId is the token's subject.
 */
@Data
public class AuthenticationModel {
    private String googleId;
    private String email;
    private String firstName;
    private String lastName;

    public AuthenticationModel(GoogleIdToken.Payload payload) {
        this.googleId = payload.getSubject();
        this.email = payload.getEmail();
        this.firstName = (String) payload.get("given_name");
        this.lastName = (String) payload.get("family_name");
    }
}
