/*
 * Card brand and last digits, filled by Gson from the snake_case response keys.
 */
package com.miritor.system.payment_gateway.gakken_id;

import lombok.Data;

@Data
public class CardRes {
    private String brand;
    private String lastDigits;
}
