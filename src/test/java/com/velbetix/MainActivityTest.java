/*
 * Launches MainActivity under Robolectric with a fixed Android id and checks which ad path it
 * takes. With AppURLConnection's status on, an in-house ad view lands in the layout and leaves it
 * on destroy. With the status off, the layout is shrunk to zero and the AdMob view takes over. The
 * ad id text is polled with await, since it may only be filled on a later pass of the main looper.
 */
package com.velbetix;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.velbetix.ad.AppURLConnection;
import com.veldavia.gcld.Flow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import thai.thmgc.gcld.R;

public class MainActivityTest extends Flow {

	@After
	public void inHouse() {
		// AppURLConnection's status is static and one test turns it off, so it is put back on
		// after every test, before the next class or test runs.
		AppURLConnection.setStatus(true);
	}

	private static ActivityController<MainActivity> launch() {
		// The id is written before the activity is built, so MainActivity reads device-9, which
		// the expected ad id text then carries.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-9");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String adId(MainActivity screen) {
		return ((TextView) screen.findViewById(R.id.AdID)).getText().toString();
	}

	@Test
	public void inHouseAdsShowInTheLayout() throws Exception {
		ActivityController<MainActivity> screen = launch();
		await(() -> adId(screen.get()).startsWith("install app=83 device=device-9 mac="));
		RelativeLayout layout = screen.get().findViewById(R.id.my_relative_layout);
		await(() -> layout.getChildCount() == 1);
		assertEquals("Ad 1", ((TextView) layout.getChildAt(0)).getText());

		// The same layout reference is checked after destroy: tearing the activity down must empty
		// it.
		screen.pause().stop().destroy();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void adMobTakesOverWhenInHouseAdsAreOff() throws Exception {
		AppURLConnection.setStatus(false);
		MainActivity screen = launch().get();
		RelativeLayout layout = screen.findViewById(R.id.my_relative_layout);
		assertEquals(0, layout.getLayoutParams().width);
		assertEquals(0, layout.getLayoutParams().height);
		assertEquals("AdMob", ((AdView) screen.findViewById(R.id.CMAdView)).getText());
		await(() -> adId(screen).startsWith("install app=83 device=device-9 mac="));
	}
}
