/*
 * Shows a crash screen once native code reports a crash, and lets the user upload a crash dump.
 * setContext must be called before onNativeCrashed, which uses the stored context to start this
 * activity. The report button runs LogTask in the background behind a modal progress dialog. Three
 * seconds later it cancels the task and shows a failure alert if the task has not finished.
 * LogTask uses the static getMobileInfo to describe the device in its report.
 */
package com.veldavia.gcld.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import thai.thmgc.gcld.R;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";
	private static Context context;
	
	public static void setContext(Context context) {
		CrashHandler.context = context;
	}
	
	/**
	 * 
	 * native向java层发消息，java捕捉这个异常，向服务器发送崩溃日志
	 */
	public static void onNativeCrashed() {
		
		Log.e("crash","dump file Folder. 1");
		// Prints a stack trace of the current Java thread to the log without throwing it.
		new RuntimeException("crashed here.").printStackTrace();

		// The stored context must be set, or this line throws NullPointerException.
		Intent intent = new Intent(CrashHandler.context, CrashHandler.class);
		CrashHandler.context.startActivity(intent);
	 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.crash_title);
		setContentView(R.layout.crashhandler);
		TextView crashText = (TextView) findViewById(R.id.crashText);
		crashText.setText(getString(R.string.crash_tip));
		
		final Button report = (Button)findViewById(R.id.report);
		Button close = (Button)findViewById(R.id.close);
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The dialog is made non-cancelable so it stays up while the upload runs; LogTask
				// dismisses it in onPostExecute.
				final ProgressDialog progress = new ProgressDialog(CrashHandler.this);
				progress.setMessage(getString(R.string.getting_log));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.show();
			
				// LogTask receives this activity, which it finishes when done, together with the
				// stored context.
				final AsyncTask task = new LogTask(CrashHandler.this, CrashHandler.context, progress).execute();
			
			
				// Acts as a watchdog: any upload still running after 3000 ms is cancelled. A
				// cancelled task never reaches onPostExecute, so the activity stays open and shows
				// the failure alert.
				report.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							progress.dismiss();
							task.cancel(true);
							
							new AlertDialog.Builder( CrashHandler.this )
							    .setMessage( R.string.get_log_faild )
							    .setCancelable( true )
							    .setIcon( android.R.drawable.ic_dialog_alert )
							    .show();
						}
					}	
				}, 3000);
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Reads to the end of the stream and ends every line, including the last, with \n. An empty
	 * stream yields an empty string. The stream is not closed here.
	 */
	static String readAllOf(InputStream in) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8096);
	    String line;
	    StringBuilder stringBuilder = new StringBuilder();
	    
	    while ((line = reader.readLine()) != null) {
	        stringBuilder.append(line);
	        stringBuilder.append("\n");
	    }
	    
	    return stringBuilder.toString();
	}

	/**
	 * 获取手机硬件信息
	 * 
	 * @return
	 */
	public static String getMobileInfo() {
	
		StringBuffer sb = new StringBuffer();
		// 利用反射获取Build类的字段信息
		try {
			
			// Appends each declared Build field as name=value followed by <br/>. A single try
			// wraps the whole loop, so the first field whose get or toString throws, for example
			// because of a null value, ends the loop. The pairs gathered before it are still
			// returned.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				
				String name = field.getName();
				String value = field.get(null).toString();
				
				sb.append(name + "=" + value);
				sb.append("<br/>");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
		
	}

}
