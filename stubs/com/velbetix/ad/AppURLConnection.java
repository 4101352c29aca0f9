package com.velbetix.ad;

/**
 * Stand-in for the ad network's status and install calls. Which ads the app shows, in-house (true,
 * the default) or AdMob (false), is what a run or test sets with setStatus.
 */
public class AppURLConnection {
	private static boolean status = true;

	public static void setStatus(boolean inHouse) {
		status = inHouse;
	}

	public boolean getStatus() {
		return status;
	}

	/** The install report, as the ad network acknowledges it. */
	public String sendinstall(String appId, String deviceId, String macAddress, String phoneTime) {
		return "install app=" + appId + " device=" + deviceId + " mac=" + macAddress + " time=" + phoneTime;
	}
}
