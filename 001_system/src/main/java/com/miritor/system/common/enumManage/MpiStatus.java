/*
 * Seven status constants; declaration order fixes each ordinal() value.
 */
package com.miritor.system.common.enumManage;

/**
 * マルパイステータスクラス
 */
public enum MpiStatus {
	SUCCESS,
	FAILURE,
	PENDING,
	EXPIRED,
	CHARGING,
	REFUNDED,
	CANCEL
}
