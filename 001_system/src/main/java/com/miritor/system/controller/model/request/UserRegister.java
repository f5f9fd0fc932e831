/*
 * Carries one required order id, with a hand-written getter and setter rather than Lombok ones.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class UserRegister {
    /**
     * Null, empty and whitespace-only ids all fail.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String OrderId;

    public String getOrderId() {
        return this.OrderId;
    }

    public void setOrderId(final String OrderId) {
        this.OrderId = OrderId;
    }
}
