/*
 * An eagerly created singleton that stores the activity passed to init; a later init call replaces
 * it.
 */
package com.veldavia.common.platform;

import android.app.Activity;

/**
 * Keeps the game activity for the platform side of the game.
 */
public class PlatformManager {

	private static final PlatformManager instance = new PlatformManager();
	/**
	 * Null until init is called.
	 */
	private Activity activity;

	public static PlatformManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}
}
