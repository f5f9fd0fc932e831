/*
 * Request body for a password change, holding the user id, old password, new password and
 * confirmation.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ChangePassModel {
   /**
    * userId and oldPass have no constraints, so either may be null.
    */
   private Long userId;
   private String oldPass;
   @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
   private String newPass;
   /**
    * Both newPass and confirmPass must be non-blank. Whether they match is not checked here.
    */
   @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
   private String confirmPass;
}
