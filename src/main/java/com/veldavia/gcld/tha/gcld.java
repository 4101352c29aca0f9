/*
 * Hosts the game's Cocos2d-x Lua view and connects it to the platform, channel and Changic SDK
 * code. onCreate keeps the screen on and hands this activity and its context to the helper
 * singletons. The lifecycle methods show, hide and release the SDK toolbar. onActivityResult
 * passes login results to the SDK and logs purchase results. SDK login callbacks post codes to
 * mHandler, which shows a toast and, on success, sends a field-by-field message to native code.
 */
package com.veldavia.gcld.tha;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.changic.sdk.api.ChangicAPI;
import com.veldavia.common.platform.PlatformManager;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.helper.CrashHandler;
import com.veldavia.gcld.helper.MessageBox;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import thai.thmgc.gcld.R;

public class gcld extends Cocos2dxActivity  implements ChangicAPI.ChangicCallback,View.OnClickListener{
	public static final String TAG = gcld.class.getName();
	
	static{
    	// Runs once when the class is loaded, before any activity instance exists, so the native
    	// library is present when Cocos2d-x starts.
    	System.loadLibrary("cocos2dlua");
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The window flag, singletons and helpers are set up after super.onCreate; ChannelManager
		// gets both the activity and the context.
		PlatformManager.getInstance().init(this);
		MessageBox.setContext(getContext());
		MessageBox.setActivity(this);
		CrashHandler.setContext(getContext());
		ChannelManager.getInstance().initChannelManager(this,
				getContext());
	}

	/**
	 * Cocos2dxActivity builds its GL view through this factory, so the game draws into a
	 * LuaGLSurfaceView.
	 */
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
		return new LuaGLSurfaceView(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is a login result and 1 is a purchase result; any other code is ignored.
		switch (requestCode) {
		case 0:

			System.out.println("login ..... ");
			if (resultCode == RESULT_OK) {
				String PlayerID = data.getStringExtra("PlayerID");
				String LoginToken = data.getStringExtra("LoginToken");
				// The SDK login receives the player ID with a fixed prefix, an empty string, "0"
				// and the raw player ID.
				ChangicAPI.getInstance().login("PubGemes_" + PlayerID, "", "0",
						PlayerID);
			}
			break;
		case 1:
			System.out.println("purchase 。。。。");
			if (resultCode == RESULT_OK) {
				
				// Missing integer extras read as 0.
				int price = data.getIntExtra("Price", 0);
				String OrderId = data.getStringExtra("OrderId");
				String ItemName = data.getStringExtra("ItemName");
				String Currency = data.getStringExtra("Currency");
				int Amount = data.getIntExtra("VirtualAmount", 0);
				System.out.println("price :::: "+ price +",orderId:::::"+OrderId+",itemname :::::"+ItemName+",currency :::::::"+Currency+",:::::"+Amount);
			}else
			{
				System.out.println("购买取消.....");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ChangicAPI.getInstance().showPubToolBar();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The toolbar is hidden on pause, released on stop and shown again on every resume.
		ChangicAPI.getInstance().hideToolBar();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChangicAPI.getInstance().releaseToolBar();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		ChangicAPI.removeListener(this);

	}


	@Override
	public void loginSuccess(String currentUserId) {
		// Callbacks only post message codes; mHandler handles them on the looper of the thread
		// that created the activity.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void loginFail(String description) {
		mHandler.sendEmptyMessage(1);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				Toast.makeText(gcld.this, R.string.login_success,
						Toast.LENGTH_SHORT).show();
				// The native message is framed: begin, then the fields, then end; state 1 marks a
				// successful login.
				ChannelManager.nativeMessageBegin();
				ChannelManager.nativeAddInt("state", 1);
				ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
				ChannelManager.nativeAddString("action", "login");
				ChannelManager.nativeAddString("userId", ChangicAPI.getInstance().getUserInfoBean().getUserId());
				ChannelManager.nativeMessageEnd();
				break;
			case 1:
				Toast.makeText(gcld.this, R.string.login_fail,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}

	};


	@Override
	public void onClick(View v) {
		
	}

}
