/*
 * Immutable ad record of id, layout number and click URL, all set in the constructor.
 */
package com.velbetix.ad.model;

/**
 * 一則廣告的資料
 */
public class AdData {
	private final String adID;
	private final int layoutNo;
	private final String clickURL;

	public AdData(String adID, int layoutNo, String clickURL) {
		this.adID = adID;
		this.layoutNo = layoutNo;
		this.clickURL = clickURL;
	}

	public String getAdID() {
		return adID;
	}

	public int getLayoutNo() {
		return layoutNo;
	}

	public String getClickURL() {
		return clickURL;
	}
}
