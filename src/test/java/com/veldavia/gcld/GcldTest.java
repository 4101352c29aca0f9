package com.veldavia.gcld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.changic.sdk.api.ChangicAPI;
import com.veldavia.gcld.tha.LuaGLSurfaceView;
import com.veldavia.gcld.tha.gcld;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GcldTest extends Flow {

	@Test
	public void gameStartsWithItsSurfaceAndTheChannelSdk() throws Exception {
		gcld game = startGame();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);

		ChangicAPI.getInstance().login("PubGemes_7", "", "0", "7");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
		assertEquals("{state=1, channelId=and_th_dornetor, action=login, userId=7}",
				ShadowLog.getLogsForTag("cocos2dlua").get(0).msg);
	}
}
