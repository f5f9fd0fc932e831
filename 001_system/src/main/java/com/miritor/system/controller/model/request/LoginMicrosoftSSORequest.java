/*
 * Request body for an SSO login, carrying the authorization code, the code verifier generated on
 * the front end, the redirect URL and the domain, each required to be non-blank.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * When omitted, path defaults to an empty string and keepLogin to false. Neither field is
 * validated.
 */
@Data
public class LoginMicrosoftSSORequest {

  /*microsoft ログインアカウントに使用される*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String authorizeCode;

  /*フロント要求した時に生成されるコード*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String codeVerifier;

  /*マイクロソフトのリダイレクトURL*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String redirectUrl;

  /*ドメイン*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String domain;

  /*URIパス*/
  private String path = "";

  /*ログインを維持*/
  private boolean keepLogin;
}
