/*
 * Three constants: SENDING, SENT and FAILURE, in that ordinal order.
 */
package com.miritor.system.common.enumManage;

/**
 * Upload status
 * */
public enum UploadStatus {
	
	SENDING,
	SENT,
	
	FAILURE
}
