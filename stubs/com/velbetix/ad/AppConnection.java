/*
 * Holds one shared connection; getInstance(context, layout) always makes a new one, the
 * one-argument form reuses it, and onDestory clears it. getDisplayAd builds each numbered view on
 * the main thread and passes it with its data to the notifier.
 */
package com.velbetix.ad;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.ad.model.AdData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the ad network's connection. It is up as soon as it is made; each ad it serves is a
 * plain numbered view with its data, and the device facts are read from the device.
 */
public class AppConnection {
	public static final int ERROR_CODE_SUCCEED = 0;
	public static final int ERROR_CODE_INIT = 1;

	private static AppConnection instance;
	private static String appID;
	private static String deviceID;

	public int stateCode = ERROR_CODE_INIT;
	private final Context context;
	private int served;

	private AppConnection(Context context) {
		this.context = context;
		appID = context.getPackageName();
		deviceID = getDID(context);
		runTime();
	}

	public static AppConnection getInstance(Context context, RelativeLayout layout) {
		instance = new AppConnection(context);
		return instance;
	}

	public static AppConnection getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnection(context);
		}
		return instance;
	}

	/** (Re)connects. */
	public void runTime() {
		stateCode = ERROR_CODE_SUCCEED;
	}

	public void onDestory() {
		stateCode = ERROR_CODE_INIT;
		instance = null;
	}

	public void getDisplayAd(final DisplayAdNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				served++;
				TextView ad = new TextView(context);
				ad.setText("Ad " + served);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
				notifier.getDisplayAdResponse(ad, new AdData(String.valueOf(served), 1, "https://sdk.example/ad/" + served));
			}
		});
	}

	public static String getAppID() {
		return appID;
	}

	public static String getDeviceID() {
		return deviceID;
	}

	public static String getTimeNow() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPhoneTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
