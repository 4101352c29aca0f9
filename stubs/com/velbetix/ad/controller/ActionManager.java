package com.velbetix.ad.controller;

import com.velbetix.ad.AppLog;
import com.velbetix.ad.model.UserInfoData;

/**
 * Stand-in for the ad network's action report: the report is logged, off the calling thread.
 */
public class ActionManager {

	public static void actionASync(Object listener, final UserInfoData userInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppLog.d("ActionManager", "report " + userInfo);
			}
		}).start();
	}
}
