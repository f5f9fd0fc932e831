/*
 * Two constants, CONTENT_DETAIL and CONTENT_VIEW, with no behaviour.
 */
package com.miritor.system.common.enumManage;

public enum ReferrerPage {
	CONTENT_DETAIL,
	CONTENT_VIEW
}
