/*
 * Mutable report of one user action on an ad, filled through setters and written out by toString
 * as a query-style string.
 */
package com.velbetix.ad.model;

/**
 * 使用者對廣告的一次動作, 回報給廣告伺服器
 */
public class UserInfoData {
	private short actionType;
	private String appID;
	private short adType;
	private String adID;
	private String cy;
	private String lat;
	private String lon;
	private int adLayout;
	private String time;
	private String userID;
	private String content;

	public void setActionType(short actionType) {
		this.actionType = actionType;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAdType(short adType) {
		this.adType = adType;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public void setCY(String cy) {
		this.cy = cy;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setAdLayout(int adLayout) {
		this.adLayout = adLayout;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The report as the ad server takes it. */
	@Override
	public String toString() {
		// Values are appended as they are: an unset string field appears as null and an unset
		// number as 0, so a fresh object begins action=0&app=null.
		return "action=" + actionType + "&app=" + appID + "&adType=" + adType + "&ad=" + adID + "&cy=" + cy
				+ "&lat=" + lat + "&lon=" + lon + "&layout=" + adLayout + "&time=" + time + "&user=" + userID
				+ "&content=" + content;
	}
}
