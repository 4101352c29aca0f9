/*
 * Each getter reads one key of the parsed purchase JSON; missing keys give defaults.
 */
package com.dornetor.sdk.pgbase.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Google Play purchase, read from its purchase data JSON.
 */
public class Purchase {
	private final JSONObject json;

	Purchase(String purchaseData) throws JSONException {
		json = new JSONObject(purchaseData);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}
}
