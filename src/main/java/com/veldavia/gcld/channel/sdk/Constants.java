/*
 * Holds the fixed channel identifier string that ChannelManager.getChannelId returns.
 */
package com.veldavia.gcld.channel.sdk;

public class Constants {
	public static final String channel = "and_th_dornetor";
}
