/*
 * Posts a signed query for the current internal id's messages to a partner URL and gives the
 * parsed list to the listener on success. getParameters builds the signed form, and the base task
 * sends it in the background. onResponse parses the reply and throws on a non-zero code, after
 * which the base class calls onSuccess or onFailure on the main thread. mResultVO is written in
 * the background and read in onSuccess, which runs after it.
 */
package com.dornetor.sdk.base.toolbar;

import android.content.Context;
import android.util.Pair;

import com.dornetor.sdk.pgbase.data.MessageListVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BasePartnerApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the push service for the messages of this user and hands them to the listener.
 */
public class QueryMessageTask extends BasePartnerApiAsyncTask {

	public interface OnTaskCompleted {
		void taskCompleted(MessageListVO resultVO, Context mContext);
	}

	private final OnTaskCompleted mListener;
	private MessageListVO mResultVO;

	public QueryMessageTask(Context context, OnTaskCompleted listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected List<Pair<String, String>> getParameters() {
		String recipient = SDKUtils.getInternalID(getContext());
		String clientKey = "YOUR_CLIENT_KEY";
		String secretToken = "YOUR_CLIENT_ID";
		// Milliseconds since the epoch; the same string goes into both the signature and the form,
		// so the two match.
		String timestamp = String.valueOf(System.currentTimeMillis());
		// The signature is the MD5 hex of client id, recipient, timestamp and client key joined by
		// |. The key appears only inside the signature, while the other three values are also sent
		// as fields.
		String sig = CodeUtils.md5(secretToken + "|" + recipient + "|" + timestamp + "|" + clientKey);
		List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
		result.add(Pair.create("client", secretToken));
		result.add(Pair.create("recipient", recipient));
		result.add(Pair.create("timestamp", timestamp));
		result.add(Pair.create("sig", sig));
		return result;
	}

	@Override
	protected String getApiURL() {
		return "https://api.push-service.example/api/v1/messages/query";
	}

	@Override
	protected void onResponse(String responseString) throws Exception {
		mResultVO = MessageListVO.fromJson(responseString);
		// Any reply without code 0 becomes an ApiException carrying the server's code and message.
		// Unreadable JSON leaves the code at -1 and so fails here too.
		if (!mResultVO.isSuccess()) {
			throw new ApiException(mResultVO.getCode(), mResultVO.getMessage());
		}
	}

	@Override
	protected void onSuccess() {
		// Runs only when onResponse did not throw, so mResultVO is set and successful.
		mListener.taskCompleted(mResultVO, getContext());
	}

	@Override
	protected void onFailure(ApiException e) {
		// The list stays empty; the base task has logged the failure.
	}
}
