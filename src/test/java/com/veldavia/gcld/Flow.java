/*
 * Each test class extends Flow to run under Runner, with the servers started once per class.
 * startGame keeps the activity controller so that closeGame can tear down whatever a test left
 * running. await is how tests let asynchronous work finish: it idles the main looper in 10 ms
 * steps for up to 10 seconds. loggedInGame chains startGame, follow and answer into the whole
 * Facebook login round trip.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dornetor.sdk.base.DornetorSdkActivity;
import com.facebook.Session;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.tha.gcld;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServers;
import thai.thmgc.gcld.R;

/**
 * What the tests share: one sandbox, the stand-in servers, the game activity as the host
 * starts it, and the hand-over of activity results.
 */
@RunWith(Flow.Runner.class)
public abstract class Flow {

	/** Leaves Apache HttpClient to the class path: android-all's partial copy clashes with it. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Every other package keeps the parent's instrumentation setting; only the
			// org.apache.http. prefix is excluded.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	private ActivityController<gcld> game;

	@BeforeClass
	public static void startServers() throws Exception {
		StandInServers.start();
	}

	@After
	public void closeGame() {
		// Session's signed-in user is static, so it is cleared after every test; otherwise a
		// signed-in user would carry over into the next test.
		Session.signIn(null);
		// A test that destroyed the game itself is not torn down a second time.
		if (game != null && !game.get().isDestroyed()) {
			game.pause().stop().destroy();
		}
	}

	/** The launcher activity, created, started and resumed. */
	protected gcld startGame() {
		game = Robolectric.buildActivity(gcld.class).setup();
		return game.get();
	}

	protected ActivityController<gcld> game() {
		return game;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so work that is already posted runs even when the
		// condition holds at once. With () -> true, await therefore just drains the looper once.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			// Fails the test once 10 seconds pass without the condition holding. The 10 ms sleep
			// leaves background threads time to post their results.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts, as Android would, the activity that the given one started for result. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Consumes the next for-result start, so each call takes one. If none was started,
		// Robolectric returns null and reading its intent throws a NullPointerException.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, started).setup();
	}

	/** The game, logged in through Facebook as the given user: from its login call to the SDK's result. */
	protected gcld loggedInGame(String facebookId) throws Exception {
		Session.signIn(new JSONObject().put("id", facebookId).put("name", "Somchai").put("email", facebookId + "@example.com")
				.put("gender", "male"));
		gcld game = startGame();
		ChannelManager.getInstance().login();
		DornetorSdkActivity sdk = follow(game, DornetorSdkActivity.class).get();
		sdk.findViewById(R.id.dornetor_login_facebook).performClick();
		await(sdk::isFinishing);
		// The SDK screen's result is handed to the game by hand, and the next await gives the game
		// one looper pass to act on it.
		answer(game, sdk);
		await(() -> true);
		return game;
	}

	/** Hands the finished activity's result back to the one that started it. */
	public static void answer(Activity from, Activity finished) {
		// No request code is passed: Robolectric finds it by matching the finished activity's own
		// intent against the ones the caller started for result, so from must have started that
		// very intent.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
