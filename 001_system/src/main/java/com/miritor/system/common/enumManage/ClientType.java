/*
 * Four plain constants with no fields or methods.
 */
package com.miritor.system.common.enumManage;

/**
 * ClientTypeクラス
 */
public enum ClientType {
	FACEBOOK,
	TWITTER,
	LINE,
	YAHOO
}
