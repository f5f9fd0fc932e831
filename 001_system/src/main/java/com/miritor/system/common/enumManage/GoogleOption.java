/*
 * Three constants: NONE, LOGIN and LOGIN_REGISTER, with no behaviour.
 */
package com.miritor.system.common.enumManage;

/**
 * GoogleOption管理クラス
 */
public enum GoogleOption {
	NONE,
	LOGIN,
	LOGIN_REGISTER
}
