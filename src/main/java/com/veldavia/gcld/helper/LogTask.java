/*
 * Finds a crash dump in the app's files directory, uploads it with device info as a multipart
 * POST, and then closes the crash screen. doInBackground picks the first file whose name ends in
 * .dmp and passes it to reportErrorWithFile. That method sets sent only when the server replies
 * HTTP 200. onPostExecute runs on the UI thread, dismisses the progress dialog, finishes the
 * activity, and deletes the dump only if it was sent. reportError posts a text log as a plain form
 * body without a file.
 */
package com.veldavia.gcld.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import thai.thmgc.gcld.R;

class LogTask extends AsyncTask<Void, Void, Void> {
	
	Activity activity;
	Context context;
	String logText;
	Process process;
	ProgressDialog progress;
	/**
	 * doInBackground writes this and onPostExecute reads it. AsyncTask orders the two calls, so
	 * the UI thread sees the background thread's write.
	 */
	private File selectFile = null;
	/**
	 * Becomes true only after the server answers the file upload with HTTP 200.
	 */
	private boolean sent = false;
	
	LogTask(Activity activity, Context c, ProgressDialog progress) {
		this.activity = activity;
		this.progress = progress;
		this.context = c;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Log.e("crash","dump file Folder.");
		String sFileDirectory = activity.getApplication().getFilesDir().getAbsolutePath();
		
		Log.e("crash","dump file Folder.1");
		File dmpFolder = new File(sFileDirectory);
		Log.e("crash","dump file Folder.2");
		Log.e("crash","dump file Folder ->" + dmpFolder.getName());
		
		// listFiles returns null when the directory cannot be listed, and in that case no file is
		// chosen.
		File[] files = dmpFolder.listFiles();
		if( files != null){
			for(File f : files){
				
				String name = f.getName();
				
				int length = name.length();
				
				// Names of four characters or fewer are skipped, so a file named just .dmp is
				// never picked. For example, crash.dmp has 9 characters, gives sub .dmp, and is
				// chosen. The first match in listFiles order wins, and that order is not
				// specified.
				if(length>4){
					
					String sub = name.substring(length-4);
					
					if(sub.endsWith(".dmp")){
						selectFile = f;
						break;
					}
			
				}
				
			}
		}
		
		if(selectFile!=null){
			this.uploadFile(selectFile.getAbsolutePath());
		}

		Log.e("crash","dump file over");
		
		return null;
	}
	
	private void uploadFile(String fileName){
		// The file path also serves as the log text placed in the msg field.
		this.reportErrorWithFile(fileName,fileName);
	}
	
	@Override
	protected void onCancelled() {
		Log.e("crash","onCancelled");
		if (process != null) {
			process.destroy();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Log.e("crash","onPostExecute");

		progress.setMessage(activity.getString(R.string.over));
		progress.dismiss();
		// The activity is closed after every completed upload attempt, whether it succeeded or
		// not.
		activity.finish();
		// A dump that was not sent stays for the next report.
		if(selectFile!=null && sent)
			selectFile.delete();
		Log.e("crash","onPostExecute over");

	}
	
	public void reportErrorWithFile(String filePath,String logText) {
		Log.e("gcld", "--------------------游戏崩溃了-------------------");
		
		// The msg text is built in this order: a fixed heading, the device info, a separator line,
		// and then logText.
		String mobileInfo = CrashHandler.getMobileInfo();
		
		String objJson = "?game=mobile_gcld_vie_android&";
		objJson +="msg=";
		StringBuilder sb = new StringBuilder();
		sb.append("android版攻城略地崩溃了\n");
		sb.append("手机硬件信息：\n");
		sb.append(mobileInfo);
		sb.append("========================\n");
		sb.append(logText + "\n");
		
		String encodeParam="";
		try
		{
			encodeParam = URLEncoder.encode(sb.toString(), "utf-8");
			objJson+=encodeParam;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		HttpURLConnection connection = null;
		try {
			Log.e("gcld", "--------------------上传崩溃信息【开始】-------------------");
			URL url = new URL("http://crashlog.example/root/flash/writeWithFile.action");
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5000); // 超时5秒
			String PREFIX = "--" ;  
		    String LINE_END = "\r\n";  
		    String CONTENT_TYPE = "multipart/form-data";  // 内容类型  
			
			// Putting the current time in milliseconds into the boundary makes it unlikely to
			// appear inside the dump bytes.
			String BOUNDARY = "---------" + System.currentTimeMillis();  
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty( "Charset", "UTF-8");  
            connection.setRequestProperty( "Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); 
             
            StringBuilder sb2=new StringBuilder();  
				
			// Each part starts with -- plus the boundary and CRLF, then headers, a blank line and
			// the value. The parts are game, then msg holding the URL-encoded text, then the
			// header of the file part.
			sb2.append(PREFIX);
			sb2.append(BOUNDARY);
			
			sb2.append(LINE_END);
			sb2.append("Content-Disposition: form-data; name=\"").append("game").append("\"").append(LINE_END).append(LINE_END).append(
			        "mobile_gcld_android");
			sb2.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);
			
			sb2.append("Content-Disposition: form-data; name=\"").append("msg").append("\"").append(LINE_END).append(LINE_END).append(
		    		        URLEncoder.encode(sb.toString(),"utf-8"));
			sb2.append(LINE_END);
			
			sb2.append(PREFIX);
			sb2.append(BOUNDARY);
			sb2.append(LINE_END); 
			 /** 
	         * filename是文件的名字，包含后缀名
	         */  

			String end =filePath.substring(filePath.lastIndexOf("/")+1);
	        sb2.append("Content-Disposition: form-data;").append(" name=\"file\"; filename=\""+end+"\"").append(LINE_END);   
	        sb2.append("Content-Type:application/octet-stream").append(LINE_END);   
	        sb2.append(LINE_END);  
	        
			 // 申明将要使用DataOutputStream发送数据
	        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());  
	        
	        // The headers and text parts go out as UTF-8 before the raw file bytes.
	        outputStream.write(sb2.toString().getBytes("utf-8"));  

	        FileInputStream fis = new FileInputStream(filePath);
			try {
				// Copies the file in 8192-byte chunks and logs the running byte total after each
				// one.
				byte[] buffer = new byte[1024 * 8];
				int count = 0;
				int size = 0;
				while((count=fis.read(buffer))!=-1){
					outputStream.write(buffer,0,count);
					size += count;
					Log.e("crash","dump file upload. -> " + size);
				}
			} finally {
				// Closes the file even when a write to the connection fails.
				fis.close();
			}
	        
	        // The closing delimiter is CRLF, then -- and the boundary, then a trailing -- and
	        // CRLF.
	        byte[] end_data = (LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("utf-8");
			outputStream.write(end_data);
			 outputStream.flush();         
			 outputStream.close();  
	         outputStream = null;  
	         
			// getResponseCode waits for the reply. Only 200 counts as success; any other code
			// leaves sent false, so the dump is kept.
			int code = connection.getResponseCode();
			String msg = connection.getResponseMessage();
			Log.e("gcld", "--------------------上传崩溃信息【结束】-------------------");
			Log.e("gcld", "上传结果: " + code + "\n " + msg);
			
			if (HttpURLConnection.HTTP_OK == code) {
				sent = true;
				StringBuffer buffer2 = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
		        String line = "";
		        while ((line = reader.readLine()) != null) {
		            buffer2.append(line).append("\n");
		        }
		        reader.close();
		        Log.e("reponse: %s",buffer2.toString() );
			}
		} catch (Exception e) {
			// Any I/O or encoding error is printed and swallowed, which leaves sent false so that
			// the dump file survives.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}
	
	/**
	 * Sends the same msg text as a url-encoded game=...&msg=... body to the same endpoint, with no
	 * file and no multipart headers. Unlike reportErrorWithFile, it never sets sent.
	 */
	public void reportError(String logText) {
		Log.e("gcld", "--------------------游戏崩溃了-------------------");
		
		String mobileInfo = CrashHandler.getMobileInfo();
		
		String objJson = "game=mobile_gcld_android";
		objJson +="&msg=";
		StringBuilder sb = new StringBuilder();
		sb.append("android版攻城略地崩溃了\n");
		sb.append("手机硬件信息：\n");
		sb.append(mobileInfo);
		sb.append("========================\n");
		sb.append(logText + "\n");
		
		String encodeParam="";
		try
		{
			encodeParam = URLEncoder.encode(sb.toString(), "utf-8");
			objJson+=encodeParam;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		HttpURLConnection connection = null;
		try {
			Log.e("gcld", "--------------------上传崩溃信息【开始】-------------------");
			URL url = new URL("http://crashlog.example/root/flash/writeWithFile.action");
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5000); // 超时5秒
			
			OutputStream out = connection.getOutputStream();
			out.write(objJson.getBytes("utf-8")); // 发送
			out.close();
			
			int code = connection.getResponseCode();
			String msg = connection.getResponseMessage();
			Log.e("gcld", "--------------------上传崩溃信息【结束】-------------------");
			Log.e("gcld", "上传结果: " + code + "\n " + msg);
			
			if (HttpURLConnection.HTTP_OK == code) {
				StringBuffer buffer = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
		        String line = "";
		        while ((line = reader.readLine()) != null) {
		            buffer.append(line).append("\n");
		        }
		        reader.close();
		        Log.e("reponse: %s",buffer.toString() );
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		
	}
}
