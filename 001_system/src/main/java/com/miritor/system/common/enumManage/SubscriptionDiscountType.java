/*
 * Three plain constants; declaration order sets the ordinal() values.
 */
package com.miritor.system.common.enumManage;

/**
 * サブスクリプション割引タイプクラス
 */
public enum SubscriptionDiscountType {
	UPGRADE,
	DISCOUNT,
	ORDINAL
}
