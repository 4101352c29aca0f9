/*
 * Keeps an ad view in the given RelativeLayout, refreshed by a worker thread. While
 * AppConnection's stateCode is ERROR_CODE_SUCCEED, the thread calls showADS every `second`
 * seconds. getDisplayAd is given this object, and the DisplayAdNotifier callbacks set a flag and
 * post mUpdateResults to mHandler, so layout changes run on mHandler's thread. In other states the
 * thread polls or backs off. DisplayAd starts or wakes the thread, onPause parks it on mPauseLock,
 * and onDestory clears the layout and ends the loop.
 */
package com.velbetix.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

public class AppAdView implements DisplayAdNotifier {
	View adView;
	/**
	 * With no Looper argument it binds to the creating thread's Looper, so mUpdateResults runs on
	 * that thread.
	 */
	final Handler mHandler = new Handler();
	boolean update_display_ad = false;
	boolean resetViews = false;
	mThread thread = null;
	/**
	 * Back-off step for failed connection states, reset to 0 by DisplayAd and capped at 5.
	 */
	int retryTime = 0;
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	
	Context context;
	RelativeLayout adLayout;
	RelativeLayout.LayoutParams rl;
	
	/**
     * 建構子
     *
     */	
	public AppAdView(Context MainContext, RelativeLayout MainFrame){
		context = MainContext;
		adLayout = MainFrame;

	    rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		AppLog.d("AppAdView","AppAdView-Start");
	}

	/**
     * 當Activity模態被Pause時觸發
     *
     */	
	public void onPause() {
		if (thread != null){
			// Only a running thread (status 0) is paused, and a paused one is left as it is.
			if (thread.getStatus() == 0){
				thread.onPause();
			}
		}
	}

	/**
     * 當Activity模態被Destory時觸發
     *
     */
	public void onDestory() {
		adLayout.removeAllViews();
		if (thread != null){
			// A paused thread is woken so it can reach the loop check and see finished, while a
			// sleeping one exits once its sleep ends.
			thread.onFinished();

			if (thread.getStatus() == 1)
				thread.onResume();
		}

	}

	/**
	 * It is static, so every instance shares the interval and DisplayAd() reuses the last value
	 * set.
	 */
	static int second = 10;

	public void DisplayAd() {
		DisplayAd(second);
	}

	/**
	 *  啟動呼叫廣告的執行緒
	 *   
	 *  @param s int 呼叫廣告間隔秒數，單位為秒
	 */	
	public void DisplayAd(int s) {
		retryTime = 0;
		second = s;

		last_time = System.currentTimeMillis();
		// The clamp applies after the value is stored: DisplayAd(1) gives second = 3, so run
		// sleeps 3000 ms between requests.
		if (second < 3)
			second = 3;

		if (thread != null){
			if (thread.getStatus() == 1)
			    thread.onResume();
		}

		// A thread that an error ended is replaced, so ads go on.
		if (thread == null || !thread.isAlive()) {
			thread = new mThread();
			thread.start();
		}
	}

	private class mThread extends Thread {
		private volatile short finished = 0;
		private short stopThread = 0;
		private Object mPauseLock = null;

		public mThread() {
			stopThread = finished = 0;
			mPauseLock = new Object();
		}

		public void onFinished() {
			finished = 1;
		}

		public int getStatus() {
			int state = 0;
			synchronized (mPauseLock) {
				state = stopThread;
			}

			return state;
		}

		public void onResume() {
			if (stopThread == 1) {
				synchronized (mPauseLock) {
					mPauseLock.notifyAll();
					stopThread = 0;
				}
			}
		}

		public void onPause() {
			synchronized (mPauseLock) {
				stopThread = 1;
			}
		}

		public void run() {
			try {
				while (finished == 0) {
					if ( AppConnection.getInstance(context).stateCode == AppConnection.ERROR_CODE_SUCCEED) {
						System.gc();
						showADS();
						this.sleep(second * 1000);

					}else{
						int MM_Error = AppConnection.getInstance(context).stateCode;
						if (MM_Error == AppConnection.ERROR_CODE_INIT) {
							this.sleep(100);
						}else if (MM_Error == AppConnection.ERROR_CODE_SUCCEED) {
									}
									else{
										// Each failed pass waits retryTime * 20000 ms, giving 20
										// s, then 40 s, up to 100 s from the fifth pass on, and
										// then calls runTime.
										retryTime++;
										if (retryTime > 5)
											retryTime = 5;
					
										this.sleep(retryTime * 20000);
										AppConnection.getInstance(context).runTime();
									}
					
					}
					
					// The pause check comes after each request or wait, so a pause takes effect
					// only at this point.
					synchronized (mPauseLock) {
						try {
							if (stopThread == 1) {
								mPauseLock.wait();
							}
						} catch (InterruptedException e) {
						}
					}
				}
			}
			catch (Exception e) {
				// Any exception, such as an interrupt during sleep, ends run and the thread with
				// it.
				AppLog.d("AppAdView", "Ad thread stopped: " + e);
			}
		}
	}
	

	static long last_time = 0;

	private void updateResultsInUi() {
		if (resetViews) {
			adLayout.removeAllViews();
			resetViews = false;
		}

		if (update_display_ad) {
			adLayout.removeAllViews();

			// Android refuses to add a view that still has a parent, so adView is first detached
			// from its old one.
			ViewParent parent = adView.getParent();
			if (parent instanceof ViewManager) {
				ViewManager viewManager = (ViewManager) parent;
				viewManager.removeView(adView);
			}

			adLayout.addView(adView,rl);

			System.out.println("adLinearLayout = " + adLayout + "  adView = " + adView);
			update_display_ad = false;
		}
	}
	
	/**
	 *  呼叫廣告內容
	 */
	public void showADS() {
				
		AppConnection.getInstance(context).getDisplayAd(this);
		
	}

	/**
	 *  如果廣告內容成功取到，回傳廣告訊息
	 *   
	 *  @param user_view View 廣告的View
	 *  @param user_data AdData 取到廣告訊息後回傳
	 */
	@Override
	public void getDisplayAdResponse(View user_view, AdData user_data) {
		adView = user_view;
		update_display_ad = true;
		mHandler.post(mUpdateResults);	

		// When ad data is present, an action record is built from its ID, layout number and click
		// URL plus the app, device and time from AppConnection. It is then sent through
		// ActionManager.actionASync.
		if (user_data != null) {
			UserInfoData user_info = new UserInfoData();
			user_info.setActionType((short) 1);
			user_info.setAppID(AppConnection.getAppID());
			user_info.setAdType((short) 1);
			user_info.setAdID(user_data.getAdID());
			user_info.setCY("");
			user_info.setLat("");
			user_info.setLon("");
			user_info.setAdLayout(user_data.getLayoutNo());
			user_info.setTime(AppConnection.getTimeNow());
			user_info.setUserID(AppConnection.getDeviceID());
			user_info.setContent(user_data.getClickURL());
			
			ActionManager.actionASync(null, user_info);						
		}
	}

	/**
	 *  如果廣告內容取得失敗，回傳錯誤訊息
	 *   
	 *  @param error_msg String 廣告失敗回傳訊息
	 */
	@Override
	public void getDisplayAdResponseFailed(String error_msg) {
		// On failure the layout is cleared on mHandler's thread.
		resetViews = true;
		mHandler.post(mUpdateResults);	
	}
}
