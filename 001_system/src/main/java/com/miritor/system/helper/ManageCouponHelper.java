/*
 * Registers an empty Spring component that holds no fields or methods.
 */
package com.miritor.system.helper;

import org.springframework.stereotype.Component;

@Component
public class ManageCouponHelper {
}
