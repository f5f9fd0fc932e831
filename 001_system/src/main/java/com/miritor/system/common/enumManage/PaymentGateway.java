/*
 * Three plain constants with no fields or methods.
 */
package com.miritor.system.common.enumManage;

/**
 * ゲートウェイタイプクラス
 */
public enum PaymentGateway {
	DRARITO,
	GMO,
	GAKKEN_ID
}
