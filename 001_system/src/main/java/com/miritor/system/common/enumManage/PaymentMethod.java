/*
 * A single constant, DRARITO, so values() returns one element.
 */
package com.miritor.system.common.enumManage;

/**
 * 支払方式クラス
 */
public enum PaymentMethod {
	DRARITO
}
