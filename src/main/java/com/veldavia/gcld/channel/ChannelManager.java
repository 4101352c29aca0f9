/*
 * Routes the game's account, payment and session calls to a Changic SDK wrapper through one shared
 * instance. initChannelManager must run first, because it creates the Changic object that login,
 * autoRegist, logout, destorySDK and pay all dereference. updatePlayerInfo binds the current SDK
 * user to a server with a blocking HTTP GET. That request is built from the SDK's user id and the
 * given serverId. The static native methods are only declared here, and their bodies live in
 * native code.
 */
package com.veldavia.gcld.channel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.changic.sdk.api.ChangicAPI;
import com.veldavia.common.IChannelManager;
import com.veldavia.gcld.channel.sdk.Changic;
import com.veldavia.gcld.channel.sdk.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChannelManager implements IChannelManager {

	/**
	 * Created eagerly, so every caller shares this one object's activity, context and channelSdk.
	 */
	private static final ChannelManager instance = new ChannelManager();
	private final String TAG = "ChannelManager";
	private Activity activity;
	/**
	 * getChannelId does not read this field; it returns the constant from Constants instead.
	 */
	public int channelId = 0;
	private Changic channelSdk;
	private Context context;

	/**
	 * Get the only instance.
	 * 
	 * @return instance
	 */
	public static ChannelManager getInstance() {
		return instance;
	}

	@Override
	public void initChannelManager(final Activity a, final Context c) {

		this.context = c;
		this.activity = a;
		channelSdk = new Changic();
		channelSdk.initSDK(this.activity, this.context);

	}

	@Override
	public String getChannelId() {
		return Constants.channel;
	}

	@Override
	public void initSDK() {

	}

	@Override
	public void login() {
		Log.e(TAG,"@@@ user login ");
		channelSdk.userLogin();
		
	}

	/**
	 * login with sdkId.
	 * 
	 * @param sdkId
	 *            sdk id.
	 */
	public void loginWithSdkId(int sdkId) {
		// Only sdkId 0 starts a login and 1 does nothing. Any other value reaches an assert that
		// has effect only when assertions are enabled, and otherwise returns silently.
		switch (sdkId) {
		case 0:
			login();
			break;

		case 1:
			break;
		default:
			assert (false);
		}
	}

	public void directLogin(String userName, String password) {
	}

	public void directRegister(String userName, String password) {
	}

	public void autoRegist() {
		// A guest registration opens the same SDK login screen as login, because
		// Changic.guestLogin and userLogin make the same call.
		channelSdk.guestLogin();
	}

	public void bindAccount(String uname, String password) {
	}

	public void changePassword(String uname, String password, String newPassword) {
	}

	@Override
	public void logout() {
		channelSdk.userLogout();
	}

	/**
	 * logout with sdkId.
	 * 
	 * @param sdkId
	 */
	public void logoutWithSdkId(int sdkId) {
		switch (sdkId) {
		case 0:
			break;

		case 1:
			break;
		default:
			assert (false);
		}
	}

	/**
	 * destory channel sdk.
	 */
	@Override
	public void destorySDK() {
		channelSdk.destorySdk();
	}

	@Override
	public void updatePlayerInfo(String uid, String playerId, String level,
			String nickName, String serverId) {
		Log.e(TAG,uid + " " + playerId + " " + level + " " + nickName + " "
				+ serverId);
		// initServer does its network I/O synchronously, so this call blocks for the whole
		// request.
		this.initServer(serverId);

	}

	public void sync() { 

	}

	@Override
	public void pay(String uid, String playerId, String playerName,
			String serverId, String args) {

		 // args is passed on unchanged, and Changic.pay expects it to be JSON text holding an
		 // orderId.
		 channelSdk.pay(uid, playerId, playerName, serverId, args);
	}

	public void payResult(String purchaseData, String dataSignature) {
	}

	/**
	 * Share for link.
	 * @param name
	 * @param caption
	 * @param description
	 * @param link
	 * @param picture
	 */
	public void shareLink(String name, String caption, String description,
			String link, String picture) {

	}

	/**
	 * Bind the logged-in user to the given zone on the SDK server.
	 * 
	 * @param serverId
	 */
	private void initServer(String serverId) {
		// serverId is inserted bare into the JSON in the path, so it must be numeric text. For
		// example, serverId 12 gives ...,"zoneId":12,"phoneType":1}. userId is read from the SDK's
		// current user info at call time.
		String bindUrl = "http://sdk.example:8090/cxf/wsInterface/user/bindZone/{\"appId\":0,\"userId\":"
				+ ChangicAPI.getInstance().getUserInfoBean().getUserId()
				+ ",\"zoneId\":" + serverId + ",\"phoneType\":1}";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(bindUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// Only the first line of the response is read, and it is only logged.
			String inputLine = in.readLine();
			in.close();
			Log.v("ChannelManager",inputLine);
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the caller never learns of it. This includes
			// a malformed URL, an I/O error, or an error status that makes getInputStream throw.
			Log.e("Err", e.getMessage(), e);
		} finally {
			if (conn != null) {
				// Runs on both success and failure and releases the connection.
				conn.disconnect();
			}
		}
	
	}

	/**
	 * Notify the SDK that a role was created.
	 */
	public void createRole(String serverId) {
		ChangicAPI.getInstance().CPAComplete(serverId);
	}

	public static native void nativeAddBoolean(String key, boolean value);

	public static native void nativeAddFloat(String key, float value);

	public static native void nativeAddInt(String key, int value);

	public static native void nativeAddString(String key, String value);

	public static native void nativeMessageBegin();

	public static native void nativeMessageEnd();

}
