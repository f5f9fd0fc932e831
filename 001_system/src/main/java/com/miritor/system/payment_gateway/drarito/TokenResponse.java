package com.miritor.system.payment_gateway.drarito;

import lombok.Data;

/**
 * Reply of the card token API, parsed by plain Gson: status and token.
 */
@Data
public class TokenResponse {
    private String status;
    private String token;
}
