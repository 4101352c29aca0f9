package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for a failed Google Play services connection: one with no resolution to offer.
 */
public class ConnectionResult {

	/**
	 * Always false, where Google's answer depends on the error code.
	 */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("No resolution");
	}
}
