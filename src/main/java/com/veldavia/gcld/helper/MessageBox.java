/*
 * Shows an exit confirmation dialog with fixed text and, if the user confirms, asks native code to
 * exit. setActivity and setContext must both be called first, because the activity supplies the UI
 * thread and the context builds the dialog. The cocos2dlua library is loaded when the class
 * initialises, which makes nativeExitApp callable.
 */
package com.veldavia.gcld.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class MessageBox {
	static Context context;
	private static Activity activity;

	private static Handler mHandler;
		
	public static void setContext(Context context) {
		MessageBox.context = context;
	}
	
	static {
		// Runs once, when the class is first initialised and before any native call. A missing
		// library throws UnsatisfiedLinkError at that point.
		System.loadLibrary("cocos2dlua");
	}
	
	public static void setActivity(Activity ac){
		activity = ac;
	}
	
	/**
	 * title and message are only logged; the dialog shows its own fixed text.
	 */
	public static void ShowExitConfirm(final String title, final String message){
		Log.e("gcld_helper", "log from java : "+title + "\t" + message);
		// The dialog is built and shown on the activity's UI thread, whichever thread calls this
		// method.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new AlertDialog.Builder( MessageBox.context )
				    .setTitle( "คำเตือน" )
				    
				    .setMessage( "ท่านแน่ใจไหมที่จะออกจากเกม？" )
				
				    .setPositiveButton( "แน่ใจ" , new DialogInterface.OnClickListener(){
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	
				           // Confirming calls into native code, while the negative button only
				           // closes the dialog.
				           nativeExitApp();
				        }
				    })
				    .setNegativeButton( "ยกเลิก" , null)
				    .show();
			}
        
		});

	}

	public static native void nativeExitApp();
	
	
}
