package com.miritor.system.controller.model.reponse;

import lombok.Data;

/**
 * Token reply of the Gakken ID OAuth endpoint, read by Gson with underscore naming
 * (access_token, refresh_token, expires_in in seconds).
 */
@Data
public class GakkenTokenResponse {
    private String accessToken;
    private String refreshToken;
    private String expiresIn;
}
