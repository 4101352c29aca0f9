/*
 * Logs an analytics event at info level as category, colon, action.
 */
package com.dornetor.sdk.base;

import com.dornetor.sdk.pgbase.utils.LogUtils;

public class ThirdPartyConsts {

	/**
	 * An analytics event, logged under the tag "Event".
	 */
	public static void recordEvent(String category, String action) {
		LogUtils.i("Event", category + ": " + action);
	}
}
