/*
 * Picks one of two ad paths when the screen is created, then reports an install in the background.
 * If appURLConnection.getStatus() is true, an AppAdView is built over my_relative_layout and the
 * AdID label reads "Status:1". Otherwise that layout is shrunk to zero size, the CMAdView loads an
 * AdRequest, and the label reads "Status:2". A worker thread then sends the install report and
 * posts its reply to the label. Pause, resume and destroy reach the AppAdView only when the first
 * path created it.
 */
package com.velbetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetix.ad.AppAdView;
import com.velbetix.ad.AppConnection;
import com.velbetix.ad.AppLog;
import com.velbetix.ad.AppURLConnection;
import com.velbetix.ad.model.AdData;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import thai.thmgc.gcld.R;

public class MainActivity extends Activity {
	private AppAdView ad =null;
	private AdView adMobAdView;
    private AdData add;
	RelativeLayout adRelativeLayout;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dornetor_fullscreen);
		// Above API level 9, permitAll lifts every StrictMode thread check, so the status call made
		// later in onCreate runs on the main thread without penalties.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		}
		//設debug開啟
		AppLog db = new AppLog();
		db.enableLogging(true);
		//建立AD連線
		final AppURLConnection appURLConnection = new AppURLConnection();
		//開啟AD呼叫
		if (appURLConnection.getStatus()) {
			if (ad == null ) {
				//建立Ad要呈現的Layout
				adRelativeLayout = (RelativeLayout)this.findViewById(R.id.my_relative_layout);
		    	//初始化AdView
				AppConnection.getInstance(this, adRelativeLayout);
		    	//開始呼叫AD
		    	ad = new AppAdView(this,adRelativeLayout);
		    	TextView tv1 = (TextView)findViewById(R.id.AdID);
		    	tv1.setText("Status:1");
			}
			
		}
		else
		{
			adRelativeLayout = (RelativeLayout)this.findViewById(R.id.my_relative_layout);
			// A zero-by-zero size collapses the custom ad container and leaves room for the
			// AdView.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
			adRelativeLayout.setLayoutParams(layoutParams);
			
			 // This local shadows the ad field, which stays null, so onPause, onResume and
			 // onDestroy skip their ad calls on this path.
			 AdView ad = (AdView) findViewById(R.id.CMAdView);
			 AdRequest adRequest = new AdRequest();
		     ad.loadAd(adRequest);	
		     TextView tv1 = (TextView)findViewById(R.id.AdID);
		     tv1.setText("Status:2");
			
		}
		// The install reply, sent off the main thread, overwrites the Status text set in either branch.
		final TextView tv1 = (TextView)findViewById(R.id.AdID);
		// These values are read here, before the thread starts, and held in finals so the Runnable
		// can capture them.
		final String macAddress=AppConnection.getMacAddress(getApplicationContext());
		final String deviceid=AppConnection.getDID(getApplicationContext());
		final String localtime = AppConnection.getPhoneTime();
		
		new Thread(new Runnable() {
			public void run() {
				final String install = appURLConnection.sendinstall("83", deviceid, macAddress, localtime);
				runOnUiThread(new Runnable() {
					public void run() {
						tv1.setText(install);
					}
				});
			}
		}).start();
		
	}
	
	@Override
	protected void onDestroy() {
		if (ad != null){
			AppConnection.getInstance(this).onDestory();
			ad.onDestory();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (ad != null){
			ad.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (ad != null){
			// The constructor starts no thread, so this call starts the refresh loop on the first
			// resume and wakes a paused one on later resumes.
			ad.DisplayAd();
		}
		super.onResume();
	}

}
