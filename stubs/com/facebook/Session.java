package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 session. No user is signed in until signIn() is called by a run
 * or test; opening then succeeds for that user, or fails, on a later pass of the main looper, as
 * the real login's answer comes back later.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The list is dropped; the SDK's OpenRequest asks the login for these permissions.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	private static JSONObject signedInUser;
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	JSONObject user;

	/** The Facebook user (id, name, email, gender) that logs in from now on; null for none. */
	public static void signIn(JSONObject user) {
		signedInUser = user;
	}

	public static Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	/**
	 * allowLoginUI and permissions are ignored; the SDK uses them to decide whether to show a
	 * login and what to request.
	 */
	public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		activeSession = new Session();
		activeSession.open(callback);
		return activeSession;
	}

	public void openForRead(OpenRequest request) {
		open(request.callback);
	}

	private void open(final StatusCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				user = signedInUser;
				if (user == null) {
					state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(Session.this, state, new Exception("No Facebook user is signed in"));
				} else {
					state = SessionState.OPENED;
					accessToken = UUID.randomUUID().toString();
					callback.call(Session.this, state, null);
				}
			}
		});
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
