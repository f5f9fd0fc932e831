/*
 * Two constants; declaration order fixes the ordinal() values.
 */
package com.miritor.system.common.enumManage;

/**
 * カードステータスクラス
 */
public enum CardStatus {
	SUCCESS,
	FAILURE
}
