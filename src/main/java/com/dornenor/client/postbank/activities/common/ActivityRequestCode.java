/*
 * Groups named integer codes for activity requests, and no two names share a value.
 */
package com.dornenor.client.postbank.activities.common;

public interface ActivityRequestCode {
	/** 更改头像 */
	int CHANGE_HEAD_IMG = 11;

	int IMAGE_REQUEST_CODE = 12;

	int CAMERA_REQUEST_CODE = 13;

	int RESULT_REQUEST_CODE = 14;

	int SELECTED_START_DATE = 1;
	
	int SELECTED_END_DATE = 2;

	int SELECT_CATE = 5;

	int GOODSCATE = 15;

	int GOODSUNIT = 16;
}
