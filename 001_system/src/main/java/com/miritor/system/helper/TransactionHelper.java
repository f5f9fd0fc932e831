/*
 * Declares an empty Spring component with no fields or methods.
 */
package com.miritor.system.helper;

import org.springframework.stereotype.Component;

@Component
public class TransactionHelper {
}
