/*
 * Request body for a login that exchanges an authorization code for a token. It carries the
 * redirect URL, domain and path, plus terms-consent, mail and mobile-app flags. Bean validation
 * checks the annotated fields before they are used.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

@Data
public class GakkenLoginRequest {

  /*ログインを維持*/
  private boolean keepLogin;

  /*トークンを取得するための認証コード*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String authorizeCode;

  /*学研のリダイレクトURL*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String redirectUrl;

  /*ドメイン*/
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String domain;

  /*URIパス*/
  private String path = "";

  /*有効なF学研Uアカウントである為、サービス利用規約に同意した場合のみ*/
  private Boolean isAcceptTermsAndCondition;

  /**
   * This field has no constraint, so an omitted value stays null and callers must treat null apart
   * from true and false.
   */
  private Boolean isSubscribeMail;

  /**
   * This is a boxed Boolean, so an absent value is null and is rejected here. By contrast,
   * keepLogin silently defaults to false.
   */
  @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private Boolean isMobileApp;
}
