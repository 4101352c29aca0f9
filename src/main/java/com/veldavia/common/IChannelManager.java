/*
 * The contract the game calls for its distribution channel. It covers setup with an activity and
 * context, initializing and destroying the SDK, login and logout, reporting player info, and a
 * payment taking the same five strings as IChannelSdk.pay.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * What the game asks of its channel: login, logout, payment and player info.
 */
public interface IChannelManager {

	void initChannelManager(Activity a, Context c);

	String getChannelId();

	void initSDK();

	void login();

	void logout();

	void destorySDK();

	void updatePlayerInfo(String uid, String playerId, String level, String nickName, String serverId);

	void pay(String uid, String playerId, String playerName, String serverId, String args);
}
