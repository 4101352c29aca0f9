package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states.
 */
public enum SessionState {
	/**
	 * The SDK also has CREATED_TOKEN_LOADED, OPENING and OPENED_TOKEN_UPDATED.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
