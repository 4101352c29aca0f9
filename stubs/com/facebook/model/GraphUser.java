package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph user, over its JSON.
 */
public class GraphUser {
	private final JSONObject json;

	/**
	 * The SDK's GraphUser is an interface.
	 */
	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
