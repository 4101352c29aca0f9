/*
 * Callback with one method for a loaded ad's view and data and one for a failure message.
 */
package com.velbetix.ad;

import android.view.View;

import com.velbetix.ad.model.AdData;

/**
 * 廣告取得結果的回呼
 */
public interface DisplayAdNotifier {

	void getDisplayAdResponse(View user_view, AdData user_data);

	void getDisplayAdResponseFailed(String error_msg);
}
