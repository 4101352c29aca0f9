/*
 * Opens one of three toolbar destinations chosen by the int extra "flag". Flag 1 opens a support
 * page in the browser with the internal id and a device account name added to the query. Flag 2
 * opens a page id in an installed app. Flag 3, or any other value, loads the "url" extra in an
 * embedded WebView. The first two finish at once unless several accounts need a picker dialog. In
 * the WebView, a JavaScript bridge reads the page HTML on each navigation and shows a success or
 * retry dialog from JSON embedded in it.
 */
package com.dornetor.sdk.base.toolbar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dornetor.sdk.base.DornetorSDK;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.ThirdPartyConsts;
import com.dornetor.sdk.pgbase.data.WebResultVO;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.dornetor.sdk.pgbase.utils.SysUtils;

import java.util.List;

public class DornetorPopupActivity extends Activity{
	private int mFlag;
	private WebView mWebview;
	private String mUrl;
	private String mPageId;
	private ArrayAdapter<String> arrayAdapter;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// Missing extras leave flag at 0, which falls to the default WebView case, and leave url
		// or pageId null.
		mFlag = i.getIntExtra("flag", 0);
		mUrl = i.getStringExtra("url");
		mPageId = i.getStringExtra("pageId");
	     
		LogUtils.i("DornetorPopupActivity", mUrl);
		DornetorSDK.hidePGTools(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds pass to the windows
		// behind it. The window is sized to fill its parent only after the content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,     
		                             WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);  
		setContentView(getResources().getIdentifier("dornetor_popup", "layout", getPackageName()));
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		mWebview= (WebView)findViewById(getResources().getIdentifier("dornetor_popup_webview", "id", getPackageName()));
		// An empty or "0" internal id counts as no id, and in that case the account parameter is
		// left out of every support URL.
		final String internalId = SDKUtils.getInternalID(this);
		switch(this.mFlag){
			case 1: //Custom Service
				ThirdPartyConsts.recordEvent("Widget Press","Custom Service");
				// The number of device accounts picks the route. None opens mUrl with at most the
				// account parameter. One appends its name as email, for example mUrl +
				// "?account=42&email=n" for id 42 and account name n. More than one hands off to
				// the picker dialog, which keeps the activity open until a choice is made.
				Account[] accounts = getAccountNames(this.getApplicationContext());
				if(accounts == null || accounts.length == 0){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					if(!internalId.isEmpty() && !"0".equals(internalId)){
		            	String url = this.mUrl + "?account=" + internalId;
		            	browserIntent.setData(Uri.parse(url));
		            	LogUtils.e("Custom Service", url);
		            } else {
		            	browserIntent.setData(Uri.parse(this.mUrl));     	
		            }
	            	startActivity(browserIntent);
					DornetorPopupActivity.this.finish();
				} else if(accounts.length == 1){
	            	Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	            	if(!internalId.isEmpty() && !"0".equals(internalId)){
	            		String url = this.mUrl + "?account=" + internalId + "&email=" + accounts[0].name;
	            		browserIntent.setData(Uri.parse(url));
	            		LogUtils.e("Custom Service", url);
		            } else {
		            	String url = this.mUrl + "?email=" + accounts[0].name;
		            	browserIntent.setData(Uri.parse(url));
		            }
	            	startActivity(browserIntent);
	            	DornetorPopupActivity.this.finish();
				} else {
					buildDialog(accounts, internalId);
				}
				break;
				
			case 2: //Fan Page
				ThirdPartyConsts.recordEvent("Widget Press","Fan Page");
				// The page URI for mPageId is built only when the checked package is installed,
				// and it is started only if at least one activity resolves it; otherwise nothing
				// opens.
				if(SysUtils.isPackageExist(this, "com.facebook.katana")){
		            Uri location = Uri.parse("fb://page/" + mPageId);
		            Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
		            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(mapIntent, 0);
		            boolean isIntentSafe = activities.size() > 0;
		            if (isIntentSafe) {
		            	startActivity(mapIntent);
		            }
				} else {
					Toast.makeText(this, getString(R.string.dornetor_please_install_facebook_app), Toast.LENGTH_SHORT).show();
				}
				// The activity finishes in every Fan Page outcome, including when nothing handles
				// the URI.
				this.finish();
				break;
				
			// Case 3 shares the default branch, so an unknown flag also loads mUrl in the WebView
			// and keeps the activity open.
			case 3:	//Activity	
			default:
				ThirdPartyConsts.recordEvent("Widget Press","Activity");
				initWebView(this, mWebview);
				mWebview.loadUrl(mUrl);
				break;
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
        finish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	//Get Accounts from System
	private Account[] getAccountNames(Context context) {
	    AccountManager accountManager = AccountManager.get(context);
	    // Only accounts of the single queried type are returned; an empty array sends onCreate
	    // straight to the browser without an email.
	    Account[] accounts = accountManager.getAccountsByType("com.google");
	    return accounts;
	}
	
	@SuppressWarnings("deprecation")
	private void buildDialog(Account[] account, final String internalId){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(DornetorPopupActivity.this);
		builderSingle.setTitle(getString(R.string.dornetor_widget_popactivity_choose_email));
		// Account names are copied into a string array in the same order, so the dialog's which
		// index matches the account position.
		String[] accounts = new String[account.length];
		for(int i = 0 ; i < account.length ; i++){
			accounts[i] = account[i].name;
		}
		// The single-choice row layout is looked up by name in the android package instead of
		// through android.R.
		arrayAdapter = new ArrayAdapter<String>(DornetorPopupActivity.this, getResources().getIdentifier("select_dialog_singlechoice", "layout", "android"), accounts);
		builderSingle.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DornetorPopupActivity.this.finish();
				dialog.dismiss();
			}
		});
		// Choosing an entry opens mUrl with that email, and adds the account parameter only for a
		// usable internal id. Here email comes before account, the reverse of the single-account
		// path.
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String email = arrayAdapter.getItem(which);
				String url = DornetorPopupActivity.this.mUrl + "?email=" + email;
				if(!internalId.isEmpty() && !"0".equals(internalId)){
					url = DornetorPopupActivity.this.mUrl + "?email=" + email + "&account=" + internalId;
					LogUtils.e("Custom Service", url);
	            }
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            	browserIntent.setData(Uri.parse(url));
            	startActivity(browserIntent);
            	DornetorPopupActivity.this.finish();
				dialog.dismiss();
			}
		});
		// The listener returns true for every key, so the dialog consumes all key events; only
		// back finishes the activity and dismisses the dialog.
		builderSingle.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					DornetorPopupActivity.this.finish();
					dialog.dismiss();
				}
				return true;
			}
		});
		builderSingle.show();
	}

	//Initialize WebView Setting
	@SuppressWarnings("deprecation")
	private void initWebView(final Context context, WebView webView) {
		WebSettings settings = webView.getSettings();
		// JavaScript has to be enabled both for the page and for the ANDROID_LOGIN bridge
		// registered below.
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setUseWideViewPort(false);

		// Disable popup windows:
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);

		// The bridge is exposed to page scripts under the name ANDROID_LOGIN, which is the name
		// the script injected in shouldOverrideUrlLoading calls.
		webView.addJavascriptInterface(new DornetorPopupJavaScriptInterface(DornetorPopupActivity.this), "ANDROID_LOGIN");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// On each link navigation, the current page's HTML is passed to processHTML.
				// Returning false lets the WebView go on and load the new URL itself.
				view.loadUrl("javascript:ANDROID_LOGIN.processHTML(document.documentElement.outerHTML);");
				return false;
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
			}
		});
		webView.requestFocus(View.FOCUS_DOWN);
		// Touch down and touch up re-request focus so fields in the page can take input. Returning
		// false leaves the event for the WebView to handle.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                new AlertDialog.Builder(context).setTitle(getString(android.R.string.dialog_alert_title))
					.setMessage(message).setPositiveButton(getString(getResources().getIdentifier("ok", "string", "android")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        result.confirm();
					}
				}).setCancelable(false).create().show();
                return true;
            }
            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                // The positive button calls result.confirm and the negative button calls
                // result.cancel, which the page's confirm call receives as true and false.
                new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title).setMessage(message)
                        .setPositiveButton(getString(getResources().getIdentifier("ok", "string", "android")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(getString(getResources().getIdentifier("cancel", "string", "android")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        result.cancel();
                    }
                }).create().show();
                return true;
            }
        });
	}
	
	//WebView JavaScript Method
	private class DornetorPopupJavaScriptInterface {
		private Activity mActivity;
		private final String TAG = DornetorPopupJavaScriptInterface.class.getSimpleName();
		/**
		 * Marks the JSON result in the page HTML: the text between its first and second occurrence
		 * is parsed. For html "a###{...}###b", s ends just after the first ###, e lands on the
		 * second, and the substring is "{...}".
		 */
		private static final String HTML_TAG = "###";

		public DornetorPopupJavaScriptInterface(Activity activity) {
			this.mActivity = activity;
		}

		@JavascriptInterface
		public void processHTML(final String html) {
			try {
				WebResultVO vo;
				int s = html.indexOf(HTML_TAG);
				// If the page has no delimiter, or only one, nothing is parsed and no dialog
				// appears.
				if (s != -1) {
					s += HTML_TAG.length();
					int e = html.indexOf(HTML_TAG, s);
					if (e != -1) {
						String jsonStr = html.substring(s, e);
						vo = WebResultVO.fromJson(jsonStr);
						// Success shows a non-cancelable dialog whose single button only closes
						// it; failure shows a cancelable retry prompt instead.
						if (vo.isSuccess()) {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									new AlertDialog.Builder(mActivity)
											.setTitle(getString(getResources().getIdentifier("ok", "string", "android")))
											.setMessage(getString(R.string.dornetor_widget_popactivity_back_to_game)).setPositiveButton(getString(getResources().getIdentifier("ok", "string", "android")), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog, final int which) {
												}
											}).setCancelable(false).create().show();
								}
							});
						} else {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									new AlertDialog.Builder(mActivity)
											.setTitle(getString(getResources().getIdentifier("ok", "string", "android")))
											.setMessage(getString(R.string.dornetor_widget_popactivity_retry))
											.setPositiveButton(getString(getResources().getIdentifier("ok", "string", "android")), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog, final int which) {
												}
											}).setCancelable(true).create().show();
								}
							});
						}
					}
				}
			} catch (Exception e) {
				// A parse failure in WebResultVO.fromJson, or any other exception, is only logged,
				// and no dialog is shown.
				LogUtils.e(TAG, "processHTML failed", e);
			}
		}
	}
}
