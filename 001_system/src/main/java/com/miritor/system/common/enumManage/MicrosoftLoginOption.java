/*
 * Same three constants as GoogleOption, declared as a separate type.
 */
package com.miritor.system.common.enumManage;

/**
 * LoginOption管理クラス
 */
public enum MicrosoftLoginOption {
	NONE,
	LOGIN,
	LOGIN_REGISTER
}
