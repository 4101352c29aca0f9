package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' token source: a new token for a signed-in account.
 */
public class GoogleAuthUtil {

	/**
	 * Ignores scope; never throws UserRecoverableAuthException, unlike Google's.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (Plus.getSignedIn(accountName) == null) {
			throw new GoogleAuthException(accountName + " is not signed in");
		}
		return UUID.randomUUID().toString();
	}
}
