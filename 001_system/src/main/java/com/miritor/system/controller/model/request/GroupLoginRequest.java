/*
 * Request body for a login resolved by company domain, with the client IP address kept for
 * extended log information.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Both strings must be non-blank. The all-args constructor takes the fields in declaration order,
 * so reordering fields changes its signature.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GroupLoginRequest {

  /** クライアントのIPアドレス、拡張ログ情報を取得するための */
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String clientIpAddress;

  /** 入力された会社ドメイン */
  @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
  private String companyDomain;

  /*ログインを維持*/
  private boolean keepLogin;

  /*URIパス*/
  private String path = "";
}
