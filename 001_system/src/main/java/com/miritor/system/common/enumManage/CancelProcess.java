package com.miritor.system.common.enumManage;

/**
 * CancelProcess
 */
public enum CancelProcess {
	NOT_UPLOAD,
	UPLOADING,
	CANCEL_SUCCESS,//cancelUpload is success,
	CANCEL_FAIL//cancelAPI is fail
}
