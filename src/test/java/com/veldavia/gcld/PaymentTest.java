/*
 * Follows a purchase from ChannelManager.pay through the SDK screen to Google Play's purchase
 * screen and back to the game. IabHelper.setPaid decides whether Google Play answers with a
 * purchase or a cancel. The flag is static, so unpaid resets it after each test. The game's
 * reaction is read from what it prints to System.out when handed the SDK screen's result.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.google.util.IabHelper;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.tha.gcld;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import thai.thmgc.gcld.R;

public class PaymentTest extends Flow {

	@After
	public void unpaid() {
		IabHelper.setPaid(false);
	}

	/** Google Play's purchase screen answers, and the SDK's screen resumes. */
	private static void answerPurchase(ActivityController<DornetorSdkActivity> sdk) throws Exception {
		// The purchase screen is started on a later looper pass, so the start is awaited before it
		// is taken.
		await(() -> shadowOf(sdk.get()).peekNextStartedActivityForResult() != null);
		Intent buy = shadowOf(sdk.get()).getNextStartedActivityForResult().intent;
		// The SDK screen is paused around the result, as it would be while the purchase screen
		// covers it, and resumed once the result is delivered.
		sdk.pause();
		// The answer extra, prepared by IabHelper.launchPurchaseFlow, becomes the result intent.
		shadowOf(sdk.get()).receiveResult(buy, Activity.RESULT_OK, buy.getParcelableExtra("answer"));
		sdk.resume();
		await(sdk.get()::isFinishing);
	}

	private static String printedBy(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so every println reaches the buffer. System.out is restored in finally
		// even if the run throws, so later output is not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void paidPurchaseReachesTheGame() throws Exception {
		gcld game = loggedInGame("fb-buyer");
		IabHelper.setPaid(true);
		ChannelManager.getInstance().pay("u1", "p1", "Somchai", "3", "{\"orderId\":\"gold100\"}");
		ActivityController<DornetorSdkActivity> sdk = follow(game, DornetorSdkActivity.class);
		// Pay's fourth argument, "3", must already be saved as the game server id before the
		// purchase screen answers.
		assertEquals("3", SDKUtils.getGsId(game));
		answerPurchase(sdk);

		assertEquals(Activity.RESULT_OK, shadowOf(sdk.get()).getResultCode());
		String orderNo = shadowOf(sdk.get()).getResultIntent().getStringExtra("OrderId");
		// The SDK's own order number starts with "TH", unlike Google Play's "GPA." one. The game
		// must print it together with the item name taken from the extra JSON's orderId.
		assertTrue(orderNo.startsWith("TH"));
		String printed = printedBy(() -> answer(game, sdk.get()));
		assertTrue(printed, printed.contains("orderId:::::" + orderNo + ",itemname :::::gold100"));
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception {
		gcld game = loggedInGame("fb-window-shopper");
		ChannelManager.getInstance().pay("u1", "p1", "Somchai", "3", "{\"orderId\":\"gold100\"}");
		ActivityController<DornetorSdkActivity> sdk = follow(game, DornetorSdkActivity.class);
		answerPurchase(sdk);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk.get()).getResultCode());
		// The game's cancel message is matched literally.
		assertTrue(printedBy(() -> answer(game, sdk.get())).contains("购买取消"));
	}

	@Test
	public void refusedOrderAndBadArgsBuyNothing() throws Exception {
		gcld game = startGame();
		// Extra JSON without an orderId starts nothing at all, not even the SDK screen.
		ChannelManager.getInstance().pay("u1", "p1", "Somchai", "3", "{}");
		assertNull(shadowOf(game).peekNextStartedActivityForResult());

		// Nobody is logged in: the SDK API refuses the pre-order.
		ChannelManager.getInstance().pay("u1", "p1", "Somchai", "3", "{\"orderId\":\"gold100\"}");
		DornetorSdkActivity sdk = follow(game, DornetorSdkActivity.class).get();
		TextView alert = sdk.findViewById(R.id.dornetor_payment_google_alert);
		// The SDK API's refusal arrives after a background call and is shown in the screen's alert
		// view; no purchase screen is started.
		await(() -> alert.getVisibility() == View.VISIBLE);
		assertTrue(alert.getText().toString(), alert.getText().toString().startsWith("400:Missing or unknown internalId"));
		assertNull(shadowOf(sdk).peekNextStartedActivityForResult());
	}
}
