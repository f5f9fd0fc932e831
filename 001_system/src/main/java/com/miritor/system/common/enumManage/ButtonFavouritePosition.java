/*
 * Two placement constants; isExist returns true for any non-null constant and false for null.
 */
package com.miritor.system.common.enumManage;

/**
 * ButtonFavouritePositionクラス
 */
public enum ButtonFavouritePosition {
	IMAGE,
	INFORMATION;
	
	/**
	 * status is existed ?
	 */
	public static boolean isExist(ButtonFavouritePosition status) {
		for(ButtonFavouritePosition buttonFavouritePosition:ButtonFavouritePosition.values()) {
			if(buttonFavouritePosition.equals(status)) return true;
		}
		return false;
	}
}
