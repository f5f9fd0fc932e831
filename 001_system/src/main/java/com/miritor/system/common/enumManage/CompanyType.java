/*
 * Three constants; declaration order sets each ordinal() value.
 */
package com.miritor.system.common.enumManage;

/**
 * companyTypeクラス
 */
public enum CompanyType {
	//単一サービス
	SINGLE_SERVICE,
	MULTIPLE_SERVICE,
	GAKKEN_SERVICE
}
