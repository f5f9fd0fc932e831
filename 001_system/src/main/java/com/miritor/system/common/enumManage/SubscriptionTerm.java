/*
 * Three constants with no fields or methods.
 */
package com.miritor.system.common.enumManage;

/**
 * サブスクリプション期間クラス
 */
public enum SubscriptionTerm {
	BY_DAYS,
	BY_DATE,
	END_OF_MONTH
}
