/*
 * Shows the user's message list as a full-screen activity. onCreate starts QueryMessageTask, and
 * its taskCompleted callback gives the list view an adapter over the returned rows. Tapping a row
 * opens its URL, else its deep link, else copies its text, and in every case runs
 * UpdateReceiveStateTask with that row's message id. Both the close button and the back key show
 * the same long-press hint toast and finish. Layouts and view ids are looked up by name at run
 * time through getIdentifier, so a renamed resource only fails when it is used.
 */
package com.dornetor.sdk.base.toolbar;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.ThirdPartyConsts;
import com.dornetor.sdk.pgbase.data.BaseResultVO;
import com.dornetor.sdk.pgbase.data.MessageListVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BasePartnerApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class DornetorMessageList extends Activity implements QueryMessageTask.OnTaskCompleted{
	private ListView mList;
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QueryMessageTask task = new QueryMessageTask(this,this);
        task.execute();
               
        // requestWindowFeature has to be called before setContentView or the platform throws, so
        // this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getIdentifier returns 0 when no resource has that name, so a missing layout or id shows
        // up here or as a null view on the next lines.
        setContentView(getResources().getIdentifier("dornetor_message_all_view", "layout", getPackageName()));
        
        mList = (ListView) findViewById(getResources().getIdentifier("messageListView", "id", getPackageName()));
        
        Button closeBtn = (Button)findViewById(getResources().getIdentifier("messageListCloseBtn", "id", getPackageName()));
        
        closeBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                Toast.makeText(DornetorMessageList.this.getApplicationContext(), DornetorMessageList.this.getString(R.string.dornetor_widget_longpress_to_open_window),     
                		Toast.LENGTH_LONG).show();
				DornetorMessageList.this.finish();
			}
        });
    }
	 
	@Override
	public void onBackPressed(){
		Toast.makeText(DornetorMessageList.this.getApplicationContext(), DornetorMessageList.this.getString(R.string.dornetor_widget_longpress_to_open_window),     
        		Toast.LENGTH_LONG).show();
        finish();
	}

	@Override
	public void taskCompleted(final MessageListVO resultVO, Context mContext) {
		// Each row of resultVO.getList() is a map with "text" and "time" keys, which initAdapter
		// binds to the row's two text views.
		mList.setAdapter(initAdapter(resultVO));
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getMessageUrl, getMessageDeeplink, getMessageId and getList are all read at the
				// same position, so they act as parallel lists that must keep the same length and
				// order; tapping row 2 reads element 2 of each.
				String url = resultVO.getMessageUrl().get(position);
				String deeplink = resultVO.getMessageDeeplink().get(position);
				// A non-empty url wins over a deep link; the row's text is copied only when both
				// are null or empty.
				if(url != null && !url.isEmpty()){
					ThirdPartyConsts.recordEvent("Widget Press","Do messageList link url: "+url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
		       		startActivity(intent);
				} else if(deeplink != null && !deeplink.isEmpty()){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
					startActivity(intent);
					ThirdPartyConsts.recordEvent("Widget Press","Do messageList deeplink: "+deeplink);
				} else {
					String copyText = resultVO.getList().get(position).get("text");
					ThirdPartyConsts.recordEvent("Widget Press","Do messageList copytext: "+copyText);
					copyToClipboard(copyText);
				}
				
				// This runs after whichever branch was taken, so the receive state is reported
				// even when the text was only copied.
				UpdateReceiveStateTask updateReceiveStateTask = new UpdateReceiveStateTask(getApplicationContext(), resultVO.getMessageId().get(position));
				updateReceiveStateTask.execute();
			}
		 });
	}

	@SuppressWarnings("deprecation")
	private SimpleAdapter initAdapter(MessageListVO resultVO){
		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), 
												  resultVO.getList(), 
												  getResources().getIdentifier("dornetor_message_listview", "layout", getPackageName()),
												  new String[] { "text", "time" }, 
												  new int[] {getResources().getIdentifier("textView1", "id", getPackageName()), 
						  													getResources().getIdentifier("textView2", "id", getPackageName())});
		return adapter;
	}
	
	private void copyToClipboard(String str){
		// Below Honeycomb only the older android.text.ClipboardManager is available, and it takes
		// plain text; from Honeycomb on, the ClipData API is used. Both branches show the same
		// toast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            clipboard.setText(str);
	            Toast.makeText(this, this.getString(R.string.dornetor_messagelist_have_already_copy), Toast.LENGTH_SHORT).show();
	        } else {
	            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            ClipData clip = ClipData.newPlainText("text label", str);
	            clipboard.setPrimaryClip(clip);
	            Toast.makeText(this, this.getString(R.string.dornetor_messagelist_have_already_copy), Toast.LENGTH_SHORT).show();
	        }
	}

	/**
	 * Reports one message as received for the current internal id. Each instance holds a single
	 * message id, and a new one is executed on every tap.
	 */
	private class UpdateReceiveStateTask extends BasePartnerApiAsyncTask{
		Context mContext;
		String mMessageId;
		BaseResultVO resultVO;
		
		public UpdateReceiveStateTask(Context context, String messageId) {
			super(context);
			mContext = context;
			mMessageId = messageId;
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			String messageId = mMessageId;
			String recipient = SDKUtils.getInternalID(mContext);
	        String clientKey = "YOUR_CLIENT_KEY";
	        String secretToken = "YOUR_CLIENT_ID";
	        String timestamp = String.valueOf(System.currentTimeMillis());
	        // The signature input is the client id, message id, recipient and timestamp joined by
	        // '|', then the client key. secretToken is the value sent as the client parameter,
	        // while the client key is only hashed.
	        String sig = CodeUtils.md5(secretToken + "|" + messageId + "|" + recipient + "|" + 
	        						   timestamp + "|" + clientKey);
	        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
	        result.add(Pair.create("client", secretToken));
	        result.add(Pair.create("message_id", messageId));
	        result.add(Pair.create("recipient", recipient));
	        result.add(Pair.create("timestamp", timestamp));
	        result.add(Pair.create("sig", sig));
	        return result;
		}

		@Override
		protected String getApiURL() {
			return "https://api.push-service.example/api/v1/messages/update_recipient"; 
		}

		@Override
		protected void onResponse(String responseString) throws Exception {
			// A response whose isSuccess is false becomes an ApiException that carries the
			// server's code and message.
			resultVO = BaseResultVO.fromJson(responseString);
			LogUtils.e("UpdateReceiveSteteTask", responseString);
			LogUtils.e("UpdateReceiveSteteTask", resultVO.getMessage());
			if (!resultVO.isSuccess()) {
	            throw new ApiException(resultVO.getCode(), resultVO.getMessage());
	        } 
		}

		@Override
		protected void onSuccess() {
		
		}

		@Override
		protected void onFailure(ApiException e) {
			LogUtils.d("TAG", "(" + e.getErrorCode() + ") " + e.getErrorText());
	        // The toast uses the context given at construction, which is the application context
	        // passed from the tap handler.
	        Toast.makeText(this.mContext, e.getErrorText(), Toast.LENGTH_LONG).show();
		}
	}
}
