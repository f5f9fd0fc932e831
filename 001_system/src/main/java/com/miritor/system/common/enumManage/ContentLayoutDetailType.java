/*
 * Three layout constants; isExist returns true for any non-null value and false for null, just as
 * ButtonFavouritePosition does.
 */
package com.miritor.system.common.enumManage;

public enum ContentLayoutDetailType {
	LIST_SAME_GROUP,
	SIMPLE,
	SERIES;
	
	/**
	 * status is existed ?
	 */
	public static boolean isExist(ContentLayoutDetailType status) {
		for(ContentLayoutDetailType contentLayoutDetailType:ContentLayoutDetailType.values()) {
			if(contentLayoutDetailType.equals(status)) return true;
		}
		return false;
	}
}
