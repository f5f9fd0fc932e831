package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RefundRequest {
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Long transactionId;
}
