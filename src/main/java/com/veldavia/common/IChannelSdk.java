/*
 * One channel SDK's operations: setup and teardown, user and guest login, logout, and a payment
 * with the same five strings as IChannelManager.pay.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * One channel's SDK, as the ChannelManager drives it.
 */
public interface IChannelSdk {

	void initSDK(Activity act, Context context);

	void destorySdk();

	void userLogin();

	void userLogout();

	void guestLogin();

	void pay(String uid, String playerId, String playerName, String serverId, String args);
}
