/*
 * Registers this install's push registration id and internal id with the push service through a
 * signed form request, and only logs the outcome. The base task takes its parameters from
 * getParameters and its endpoint from getApiURL. onResponse, onSuccess and onFailure each write a
 * debug log and nothing else, so this class never parses the response body.
 */
package com.dornetor.sdk.base.gcm;

import android.content.Context;
import android.util.Pair;

import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BasePartnerApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.CodeUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class GcmUpdateUserTask extends BasePartnerApiAsyncTask {

	private Context mContext;

	public GcmUpdateUserTask(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onPreExecute() {	
	}

	@Override
	protected List<Pair<String, String>> getParameters() {
		// The client id and game code are both sent as parameters and fed into the signature
		// below, so changing one use without the other makes the sig mismatch.
		String client = "YOUR_CLIENT_ID";
		String gameCode = "YOUR_GAME_CODE";
		String packageName = mContext.getPackageName();
		String registerId = SDKUtils.getRegId(getContext());
		String internalId = SDKUtils.getInternalID(getContext());
		// The timestamp is in milliseconds and is both sent and signed, so every call produces a
		// different sig.
		String timestamp = String.valueOf(System.currentTimeMillis());

		// The sig is the MD5 of the six sent values joined by '|' in this exact order, followed by
		// the client key, which is hashed but never sent; reordering the fields changes the hash.
		String sig = CodeUtils.md5(client + "|" + packageName + "|" + gameCode + "|"
				+ registerId + "|" + internalId + "|" + timestamp + "|YOUR_CLIENT_KEY");
		List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
		result.add(Pair.create("client", client));
		result.add(Pair.create("gamecode", gameCode));
		result.add(Pair.create("packagename", packageName));
		result.add(Pair.create("registerId", registerId));
		result.add(Pair.create("internalId", internalId));
		result.add(Pair.create("timestamp", timestamp));
		result.add(Pair.create("sig", sig));
		
        return result;
	}

	@Override
	protected String getApiURL() {
		return "https://api.push-service.example/m/gcmuser/v1/updateUser";
	}

	@Override
	protected void onResponse(String responseString) throws Exception {
		LogUtils.d("GcmUpdateUserTask", "Resp: %s", responseString);
	}

	@Override
	protected void onSuccess() {
		LogUtils.d("GcmUpdateUserTask", "GcmUpdateUserTask Success");
	}

	@Override
	protected void onFailure(ApiException e) {
		LogUtils.d("GcmUpdateUserTask", "GcmUpdateUserTask onFailure");
	}
}
