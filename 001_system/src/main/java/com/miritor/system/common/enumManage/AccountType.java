package com.miritor.system.common.enumManage;

/**
 * アカウントタイプクラス
 */
public enum AccountType {
	//LOGIN用ユーザ名、あるいりはメール
	EMAIL,
	//NP_USERのuser_name
	USERNAME,
	ALL,
	GAKKEN_ID,
	OPEN_TYPE//this value using for save info login type Facebook,Twitter,LINE,...
}
