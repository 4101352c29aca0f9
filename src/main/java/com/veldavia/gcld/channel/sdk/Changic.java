/*
 * Wraps static ChangicAPI calls behind IChannelSdk, so that ChannelManager can drive login, logout
 * and payment. initSDK must be called before the others, because it configures ChangicAPI and
 * registers the activity as its callback listener.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.changic.sdk.api.ChangicAPI;
import com.veldavia.common.IChannelSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK relate.
 * 
 *
 */
public class Changic implements IChannelSdk {
	
	public String TAG = "Changic";

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#initSDK(android.app.Activity, android.content.Context)
	 */
	@Override
	public void initSDK(Activity act, Context context) {
		ChangicAPI.initSDK("http://sdk.example:8090/cxf/wsInterface/",0,"YOUR_APP_KEY",act);
		// The cast requires act to implement ChangicAPI.ChangicCallback; if it does not, a
		// ClassCastException is thrown here, after the SDK is already configured.
		ChangicAPI.safeAddListener((ChangicAPI.ChangicCallback)act);
	}

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#destorySdk()
	 */
	@Override
	public void destorySdk() {

	}

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#userLogin()
	 */
	@Override
	public void userLogin() {
		ChangicAPI.getInstance().showPubGamesLogin();
	}

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#userLogout()
	 */
	@Override
	public void userLogout() {
		ChangicAPI.getInstance().pubLogout();
	}

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#guestLogin()
	 */
	@Override
	public void guestLogin() {
		// Makes the same call as userLogin, so a guest sees the normal login screen.
		ChangicAPI.getInstance().showPubGamesLogin();
	}

	/* (non-Javadoc)
	 * @see com.veldavia.common.IChannelSdk#pay(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void pay(String uid, String playerId, String playerName, String serverId, String args) {
		Log.e(TAG,"aaaaa " + uid);
		Log.e(TAG,"bbbbb " + playerId);
		Log.e(TAG,"ccccc " + playerName);
		Log.e(TAG,"ddddd " + serverId);
		Log.e(TAG,"eeeee " + args);
		
		
		try {
			// args must be JSON object text with an orderId string. For example, {"orderId":"A1"}
			// with serverId "3" starts payment of order A1 in zone 3. Malformed JSON or a missing
			// orderId throws JSONException, which is printed, and then no payment starts.
			JSONObject jsonArgs = new JSONObject(args);
			String zoneId = serverId;
			String orderId = jsonArgs.getString("orderId");
			
			ChangicAPI.getInstance().pubGamesPayment(zoneId, orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
