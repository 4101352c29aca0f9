/*
 * Puts one floating button on an activity's content view; tapping it shows a menu, and the chosen
 * item starts either the popup screen or the message list. showPGTools calls hidePGTools first, so
 * the static sTools field only ever tracks the last button added. Hiding removes that button from
 * whatever parent it has, even one on another activity. The menu passes the chosen position plus
 * one as the flag extra, along with a url and a page id.
 */
package com.dornetor.sdk.base;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dornetor.sdk.base.toolbar.DornetorMessageList;
import com.dornetor.sdk.base.toolbar.DornetorPopupActivity;

public class DornetorSDK {

	public static Account GOOGLE_PLUS_ACCOUNT;

	/** The one floating PG tools button, on whichever activity showed it last. */
	private static View sTools;

	public static void showPGTools(final Activity activity) {
		// Removing the old button first keeps at most one on screen, because sTools can hold only
		// one.
		hidePGTools(activity);
		Button tools = new Button(activity);
		tools.setText(R.string.dornetor_pgtools);
		tools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(activity);
			}
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(tools,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		sTools = tools;
	}

	public static void hidePGTools(Activity activity) {
		// If the button was never shown or is already detached, there is nothing to remove, but
		// the field is cleared either way.
		if (sTools != null && sTools.getParent() != null) {
			((ViewGroup) sTools.getParent()).removeView(sTools);
		}
		sTools = null;
	}

	/**
	 * Customer service (flag 1), fan page (flag 2) and event page (flag 3) open in
	 * DornetorPopupActivity; the fourth item opens the message list.
	 */
	private static void showMenu(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(R.array.dornetor_pgtools_menu,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 3, the fourth item, opens the message list and every other
						// position opens the popup; flag is position plus one, so 0 gives 1 and 3
						// gives 4.
						Intent i = new Intent(activity, which == 3 ? DornetorMessageList.class
								: DornetorPopupActivity.class);
						i.putExtra("flag", which + 1);
						// Only position 0 gets the customer service url; positions 1, 2 and 3 all
						// get the event url, and every intent carries the fan page id.
						i.putExtra("url", activity.getString(which == 0 ? R.string.dornetor_customer_service_url
								: R.string.dornetor_event_url));
						i.putExtra("pageId", activity.getString(R.string.dornetor_fan_page_id));
						activity.startActivity(i);
					}
				}).show();
	}
}
