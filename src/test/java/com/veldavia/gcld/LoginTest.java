/*
 * Follows the login round trip from ChannelManager.login to the SDK screen started for result and
 * back to the game. It covers Facebook and Google+ sign-in and three paths that fail. Success is
 * read from the ids SDKUtils saved, the toast and the engine's cocos2dlua log. Failure shows as
 * the SDK screen staying open with no fragments on its back stack.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.tha.gcld;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import thai.thmgc.gcld.R;

public class LoginTest extends Flow {

	@Test
	public void facebookLoginReachesTheEngine() throws Exception {
		gcld game = loggedInGame("fb-login");

		String internalId = SDKUtils.getInternalID(game);
		// Any value but "0" shows that the SDK API issued an id, since "0" is what pubLogout
		// stores.
		assertNotEquals("0", internalId);
		String playerId = SDKUtils.getPlayerID(game);
		assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
		// The user id in the engine's message must equal the player id SDKUtils saved, so both
		// sides agree on who logged in.
		assertEquals("{state=1, channelId=and_th_dornetor, action=login, userId=" + playerId + "}",
				ShadowLog.getLogsForTag("cocos2dlua").get(0).msg);
	}

	@Test
	public void googlePlusLoginFromTheAccountList() throws Exception {
		AccountManager accounts = AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
		// Two Google accounts fill the SDK's chooser list. Plus is signed in as the second, which
		// the test later picks at position 1.
		shadowOf(accounts).addAccount(new Account("first@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
		Plus.signIn("second@example.com", "Malee", 1);
		gcld game = startGame();
		ChannelManager.getInstance().login();
		DornetorSdkActivity sdk = follow(game, DornetorSdkActivity.class).get();
		sdk.findViewById(R.id.dornetor_login_googleplus).performClick();
		// One looper pass lets the Google+ click fill the account list before the list is read.
		await(() -> true);

		ListView list = sdk.findViewById(R.id.dornetor_googleplus_auth_list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		await(sdk::isFinishing);

		assertEquals("second@example.com", DornetorSDK.GOOGLE_PLUS_ACCOUNT.name);
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		Intent result = shadowOf(sdk).getResultIntent();
		assertEquals(SDKUtils.getPlayerID(sdk), result.getStringExtra("PlayerID"));
		// Only the SDK screen's own result is checked: it must carry the player id and a non-empty
		// login token. The game is not handed this result here.
		assertFalse(result.getStringExtra("LoginToken").isEmpty());
	}

	@Test
	public void failedLoginsGoBackOrFail() throws Exception {
		gcld game = startGame();
		ChannelManager.getInstance().login();
		DornetorSdkActivity sdk = follow(game, DornetorSdkActivity.class).get();

		// No Facebook user signed in: the session does not open, back to the choice.
		sdk.findViewById(R.id.dornetor_login_facebook).performClick();
		// With no user signed in, the session closes instead of opening. The SDK screen stays on
		// its login choice with nothing on the back stack.
		await(() -> Session.getActiveSession().isClosed());
		assertEquals(0, sdk.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(sdk.isFinishing());

		// The API refuses a user without an id: its text is shown, back to the choice.
		Session.signIn(new JSONObject().put("name", "Nobody"));
		sdk.findViewById(R.id.dornetor_login_facebook).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Missing or unknown fbUserId"));
		assertEquals(0, sdk.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(sdk.isFinishing());

		// A login result without a player id fails the login.
		shadowOf(game).receiveResult(sdk.getIntent(), Activity.RESULT_OK, new Intent());
		await(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowLog.getLogsForTag("cocos2dlua").isEmpty());
	}
}
