/*
 * No network request is made, unlike AppsFlyer's library, which reports the event to its servers.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AppsFlyer's tracking: the event is logged under the tag AppsFlyer.
 */
public class AppsFlyerLib {

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i("AppsFlyer", eventName + " " + eventValue);
	}
}
