/*
 * Checks the game activity's links to the channel SDK. These are the GL surface as first content
 * view, the toolbar button that follows the lifecycle, login results that reach the engine,
 * logout, player info, role creation and the exit dialog. Engine calls are observed through the
 * cocos2dlua log tag, and channel calls through ChannelManager's log, SDKUtils and StandInServers.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;

import com.changic.sdk.api.ChangicAPI;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.helper.MessageBox;
import com.veldavia.gcld.tha.LuaGLSurfaceView;
import com.veldavia.gcld.tha.gcld;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

public class GcldTest extends Flow {

	/**
	 * The toolbar counts as shown only when the content view holds exactly the surface plus a
	 * second child, a button labelled PG.
	 */
	private static boolean showsToolbar(gcld game) {
		ViewGroup content = game.findViewById(android.R.id.content);
		return content.getChildCount() == 2 && ((Button) content.getChildAt(1)).getText().equals("PG");
	}

	@Test
	public void gameStartsWithItsSurfaceAndTheChannelSdk() throws Exception {
		gcld game = startGame();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);

		// A non-empty player id makes ChangicAPI report success to its listeners. The game's
		// listener answers with a toast and a cocos2dlua log line.
		ChangicAPI.getInstance().login("PubGemes_7", "", "0", "7");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
		assertEquals("{state=1, channelId=and_th_dornetor, action=login, userId=7}",
				ShadowLog.getLogsForTag("cocos2dlua").get(0).msg);
	}

	@Test
	public void lifecycleShowsTheToolbarAndLeavesTheChannelSdk() throws Exception {
		gcld game = startGame();
		assertTrue(showsToolbar(game));
		game().pause();
		assertFalse(showsToolbar(game));
		game().resume();
		assertTrue(showsToolbar(game));
		game().pause().stop();
		assertFalse(showsToolbar(game));
		game().destroy();

		// After destroy the game must have left ChangicAPI's listeners, so the same login shows no
		// toast. await(() -> true) gives any posted toast one looper pass to appear.
		ChangicAPI.getInstance().login("PubGemes_7", "", "0", "7");
		await(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutSignsOut() throws Exception {
		gcld game = loggedInGame("fb-leaver");
		ChannelManager.getInstance().logout();
		// Logout must put the saved internal id back to "0" and clear the user id that the
		// Facebook login set.
		assertEquals("0", SDKUtils.getInternalID(game));
		assertNull(ChangicAPI.getInstance().getUserInfoBean().getUserId());
	}

	@Test
	public void playerInfoBindsTheZone() {
		startGame();
		// Logs in first, so a user exists for the binding. StandInServers must then hold zone "12"
		// under key "55".
		ChangicAPI.getInstance().login("PubGemes_55", "", "0", "55");
		ChannelManager.getInstance().updatePlayerInfo("u55", "55", "10", "Somchai", "12");
		assertEquals("12", StandInServers.zones.get("55"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ChannelManager");
		assertTrue(logs.get(logs.size() - 1).msg.contains("\"zoneId\":12"));
	}

	@Test
	public void createRoleIsRecorded() {
		gcld game = startGame();
		// The CPA flag starts false on a fresh start, so the true seen afterwards comes from
		// createRole alone.
		assertFalse(SDKUtils.getCpaStatus(game));
		ChannelManager.getInstance().createRole("12");
		assertTrue(SDKUtils.getCpaStatus(game));
	}

	@Test
	public void exitConfirmExitsOnlyOnOk() throws Exception {
		startGame();
		MessageBox.ShowExitConfirm("title", "message");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button goes first: the dialog closes and nothing reaches the engine log.
		// Only the second dialog's positive button logs exitApp.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> !dialog.isShowing());
		assertTrue(ShadowLog.getLogsForTag("cocos2dlua").isEmpty());

		MessageBox.ShowExitConfirm("title", "message");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !ShadowLog.getLogsForTag("cocos2dlua").isEmpty());
		assertEquals("exitApp", ShadowLog.getLogsForTag("cocos2dlua").get(0).msg);
	}
}
