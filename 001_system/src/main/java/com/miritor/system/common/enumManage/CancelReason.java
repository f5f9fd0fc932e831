/*
 * Two constants, BY_USER and BY_ADMIN, with no fields or methods.
 */
package com.miritor.system.common.enumManage;

/**
 * CancelReason
 */
public enum CancelReason {
	BY_USER,
	BY_ADMIN
}
