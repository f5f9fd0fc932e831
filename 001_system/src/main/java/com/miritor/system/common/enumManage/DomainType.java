/*
 * Two plain constants, FULL_DOMAIN and PATH, with no behaviour.
 */
package com.miritor.system.common.enumManage;

/**
 * ドメインタイプ管理クラス
 */
public enum DomainType {
	FULL_DOMAIN,
	PATH
}
