/*
 * Stores the activity from initSDK in a static field that the sign-in, payment, logout, toolbar
 * and role-record calls use, so initSDK must run first. login reports to each listener, succeeding
 * only for a non-empty playerId; sign-in and payment start DornetorSdkActivity for request codes 0
 * and 1.
 */
package com.changic.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the channel SDK's API: sign-in and payment through the publisher's
 * DornetorSdkActivity (request codes 0 and 1, answered to the game activity), the publisher's
 * toolbar, and the record of a created role. The signed-in user's id is the player id.
 */
public class ChangicAPI {

	public interface ChangicCallback {
		void loginSuccess(String currentUserId);

		void loginFail(String description);
	}

	public static class UserInfoBean {
		private String userId;

		public String getUserId() {
			return userId;
		}
	}

	private static final ChangicAPI instance = new ChangicAPI();
	private static final List<ChangicCallback> listeners = new CopyOnWriteArrayList<ChangicCallback>();
	private static Activity activity;
	private final UserInfoBean userInfo = new UserInfoBean();

	public static void initSDK(String serverUrl, int appId, String appKey, Activity act) {
		Log.i("ChangicAPI", "init " + serverUrl + " app " + appId);
		activity = act;
	}

	public static ChangicAPI getInstance() {
		return instance;
	}

	public static void safeAddListener(ChangicCallback callback) {
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	public static void removeListener(ChangicCallback callback) {
		listeners.remove(callback);
	}

	public UserInfoBean getUserInfoBean() {
		return userInfo;
	}

	public void showPubGamesLogin() {
		activity.startActivityForResult(new Intent(activity, DornetorSdkActivity.class), 0);
	}

	public void login(String account, String password, String type, String playerId) {
		boolean signedIn = !TextUtils.isEmpty(playerId);
		if (signedIn) {
			userInfo.userId = playerId;
		}
		for (ChangicCallback callback : listeners) {
			if (signedIn) {
				callback.loginSuccess(playerId);
			} else {
				callback.loginFail("no player id for " + account);
			}
		}
	}

	public void pubLogout() {
		userInfo.userId = null;
		SDKUtils.saveInternalID(activity, "0");
	}

	public void pubGamesPayment(String zoneId, String orderId) {
		SDKUtils.saveGsId(activity, zoneId);
		SDKUtils.saveExtraInfo(activity, orderId);
		Intent intent = new Intent(activity, DornetorSdkActivity.class);
		intent.putExtra(DornetorSdkActivity.EXTRA_PURCHASE_INFO, new PurchaseInfo(orderId, SDKUtils.getEmail(activity)));
		activity.startActivityForResult(intent, 1);
	}

	public void showPubToolBar() {
		DornetorSDK.showPGTools(activity);
	}

	public void hideToolBar() {
		DornetorSDK.hidePGTools(activity);
	}

	public void releaseToolBar() {
		DornetorSDK.hidePGTools(activity);
	}

	public void CPAComplete(String serverId) {
		Log.i("ChangicAPI", "role created on server " + serverId);
		SDKUtils.saveCpaStatus(activity, true);
	}
}
