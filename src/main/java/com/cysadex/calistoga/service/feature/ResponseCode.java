package com.cysadex.calistoga.service.feature;

/**
 * Constant class containing possible response codes from an IMBS callback.
 */
public enum ResponseCode {
	/**
	 * Order of constants maps server indices, so do not reorder.
	 */
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	public static ResponseCode fromIndex(int index) {
		ResponseCode[] types = ResponseCode.values();
		if (index >= 0 && index < types.length) {
			return types[index];
		}
		// For example, -1 or 7 gives RESULT_ERROR.
		return RESULT_ERROR;
	}
}
