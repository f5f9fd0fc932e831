package com.miritor.system.controller.model.reponse;

import lombok.Data;

@Data
public class TokenMicrosoftSSOModel {
    private String accessToken;
    private String idToken;
}
