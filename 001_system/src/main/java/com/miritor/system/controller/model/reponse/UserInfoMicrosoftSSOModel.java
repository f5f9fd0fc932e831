package com.miritor.system.controller.model.reponse;

import lombok.Data;

@Data
public class UserInfoMicrosoftSSOModel {
    private String sub;
    private String email;
    private String familyName;
    private String givenName;
}
