/*
 * Debug logging that stays off until enableLogging turns it on.
 */
package com.velbetix.ad;

import android.util.Log;

public class AppLog {
	/**
	 * The flag is static, so enabling it through any instance turns logging on for every caller of
	 * d.
	 */
	private static boolean logging = false;

	/**
	 * 設定是否輸出 debug 訊息
	 */
	public void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void d(String tag, String msg) {
		if (logging)
			Log.d(tag, msg);
	}
}
