/*
 * Two constants, EN and JP, with no fields or methods.
 */
package com.miritor.system.common.enumManage;

/**
 * 言語クラス
 */
public enum Language {
	EN,
	JP
}
