/*
 * Two constants, PAYMENT and REFUNDED, with no behaviour.
 */
package com.miritor.system.common.enumManage;

/**
 * トランザクションタイプクラス
 */
public enum TypeTransaction {
	PAYMENT,
	REFUNDED
}
