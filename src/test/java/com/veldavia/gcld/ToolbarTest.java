/*
 * Opens each toolbar menu item from the game and checks the screen it starts. Item 2 is the event
 * page, whose script interface reacts to the page's result. Items 0 and 1 are customer service and
 * fan page links, which branch on saved ids, Google accounts and the Facebook app. Item 3 is the
 * message list, fed by messages sent through the push API. fromToolbar leaves the game paused as a
 * covering screen would and resumes it before the next click. Outgoing links are read from the
 * ACTION_VIEW intent the opened screen starts.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dornetor.sdk.base.toolbar.DornetorMessageList;
import com.dornetor.sdk.base.toolbar.DornetorPopupActivity;
import com.dornetor.sdk.pgbase.utils.HttpUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.veldavia.gcld.tha.gcld;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import thai.thmgc.gcld.R;

public class ToolbarTest extends Flow {

	/**
	 * True once a toolbar screen has covered the game. The game is then paused and must be resumed
	 * before its toolbar is clicked again.
	 */
	private boolean covered;

	/** The intent that the game's toolbar menu item starts; the screen it opens covers the game. */
	private Intent fromToolbar(gcld game, int item) {
		if (covered) {
			game().resume();
		}
		((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The game is paused as a started screen would pause it, and covered records this for the
		// next call.
		game().pause();
		covered = true;
		return shadowOf(game).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String browsed(Activity activity) {
		// Only the next started activity is read, so each call consumes one start. The call fails
		// if that start was not a view intent.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		return browser.getDataString();
	}

	@Test
	public void toolbarOpensTheEventPageWhichShowsItsResult() throws Exception {
		Intent intent = fromToolbar(startGame(), 2);
		assertEquals(DornetorPopupActivity.class.getName(), intent.getComponent().getClassName());
		DornetorPopupActivity event = open(DornetorPopupActivity.class, intent);
		WebView web = event.findViewById(R.id.dornetor_popup_webview);
		assertEquals("https://sdk.example/event", shadowOf(web).getLastLoadedUrl());

		// The page's script interface is called by reflection, as the page's JavaScript would call
		// it, with a result JSON between ### markers. Code 0 gives the back-to-game message and
		// code 3 the retry message.
		Object page = shadowOf(web).getJavascriptInterface("ANDROID_LOGIN");
		Method processHTML = page.getClass().getMethod("processHTML", String.class);
		// setAccessible lets the call through even if the interface class is not public.
		processHTML.setAccessible(true);
		processHTML.invoke(page, "<html><body>###{\"code\":0,\"message\":\"OK\"}###</body></html>");
		assertEquals(event.getString(R.string.dornetor_widget_popactivity_back_to_game),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		processHTML.invoke(page, "<html><body>###{\"code\":3,\"message\":\"Closed\"}###</body></html>");
		assertEquals(event.getString(R.string.dornetor_widget_popactivity_retry),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void customerServiceAndFanPageBranches() throws Exception {
		gcld game = startGame();
		// With no internal id and no Google account, the customer service link has no query.
		assertEquals("https://sdk.example/service", browsed(open(DornetorPopupActivity.class, fromToolbar(game, 0))));
		SDKUtils.saveInternalID(game, "1001");
		assertEquals("https://sdk.example/service?account=1001",
				browsed(open(DornetorPopupActivity.class, fromToolbar(game, 0))));

		// A single Google account is added to the query without asking. A second account makes the
		// screen ask which email to send, and the pick puts email before account in the query.
		AccountManager accounts = AccountManager.get(game);
		shadowOf(accounts).addAccount(new Account("a@example.com", "com.google"));
		assertEquals("https://sdk.example/service?account=1001&email=a@example.com",
				browsed(open(DornetorPopupActivity.class, fromToolbar(game, 0))));
		shadowOf(accounts).addAccount(new Account("b@example.com", "com.google"));
		DornetorPopupActivity choice = open(DornetorPopupActivity.class, fromToolbar(game, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.dornetor_widget_popactivity_choose_email), shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("https://sdk.example/service?email=b@example.com&account=1001", browsed(choice));

		DornetorPopupActivity fanPage = open(DornetorPopupActivity.class, fromToolbar(game, 1));
		// Without the Facebook app installed, the fan page item toasts a hint and finishes at
		// once.
		assertEquals(game.getString(R.string.dornetor_please_install_facebook_app), ShadowToast.getTextOfLatestToast());
		assertTrue(fanPage.isFinishing());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(facebook);
		Uri page = Uri.parse("fb://page/" + game.getString(R.string.dornetor_fan_page_id));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = facebook.packageName;
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), app);
		assertEquals(page.toString(), browsed(open(DornetorPopupActivity.class, fromToolbar(game, 1))));
	}

	private static String send(String recipient, String text, String url) throws Exception {
		// Posts through the SDK's own HttpUtils to the push API. The id in the reply JSON is kept
		// to check the message's received flag later.
		JSONObject sent = new JSONObject(HttpUtils.entityToString(HttpUtils.doRawPost(
				"https://api.push-service.example/api/v1/messages/send", Arrays.asList(Pair.create("recipient", recipient),
						Pair.create("text", text), Pair.create("url", url))).getEntity()));
		return sent.getString("id");
	}

	@Test
	public void messageListShowsSentMessagesAndMarksThemReceived() throws Exception {
		gcld game = startGame();
		// Messages are addressed to the saved internal id, so the list shows the two messages sent
		// to 2002.
		SDKUtils.saveInternalID(game, "2002");
		String news = send("2002", "Double gold today", "https://sdk.example/news");
		String code = send("2002", "Gift code ABC123", "");

		DornetorMessageList messages = open(DornetorMessageList.class, fromToolbar(game, 3));
		ListView list = messages.findViewById(R.id.messageListView);
		// The list is filled after a background fetch, so the adapter is awaited.
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Double gold today", ((Map<?, ?>) list.getAdapter().getItem(0)).get("text"));

		// A message with a url opens it, and one with an empty url copies its text to the
		// clipboard instead. Both messages must end up marked received at StandInServers.
		shadowOf(list).performItemClick(0);
		assertEquals("https://sdk.example/news", browsed(messages));
		shadowOf(list).performItemClick(1);
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Gift code ABC123", clipboard.getPrimaryClip().getItemAt(0).getText());
		await(() -> Boolean.TRUE.equals(StandInServers.isReceived(news)) && Boolean.TRUE.equals(StandInServers.isReceived(code)));

		// Closing the list toasts the long-press hint and finishes the screen.
		messages.findViewById(R.id.messageListCloseBtn).performClick();
		assertEquals(game.getString(R.string.dornetor_widget_longpress_to_open_window), ShadowToast.getTextOfLatestToast());
		assertTrue(messages.isFinishing());
	}
}
