/*
 * Requests a player id and login token for one game server and passes the login result back to the
 * SDK activity. getParameters sends a single sig parameter, a TripleDes-encrypted JSON of game
 * code, timestamp, internal id and server code. onResponse parses PlayerResultVO and throws
 * ApiException with the server's code and message when it is unsuccessful. Otherwise it stores the
 * id and token in static fields and saves player id, server code and server name through SDKUtils.
 * onSuccess reads those statics, sends an AppsFlyer login event and hands them to myAuthFinish in
 * an Intent, while onFailure shows a toast.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.ThirdPartyConsts;
import com.dornetor.sdk.base.gcm.GcmUpdateUserTask;
import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.PlayerResultVO;
import com.dornetor.sdk.pgbase.data.ServerVO;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTaskForeign;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTask extends BaseApiAsyncTaskForeign {

    private final String mServerName;
    private final String mGameServerId;
    private final String mInternalServerId;
    /**
     * Static, so the latest response is shared by every instance; onSuccess reads what onResponse
     * wrote.
     */
    private static String mPlayerId;
    private static String mLoginToken;
    /**
     * Also static; onSuccess casts it to DornetorSdkActivity, so the context given to either
     * constructor must be that activity.
     */
    private static Context mctx;

    public PlayerTask(Context context) {
        super(context);
        mctx = context;
        // Only this constructor starts a GcmUpdateUserTask; with all server fields at "1",
        // onResponse later saves "1" as server code and name.
        new GcmUpdateUserTask(context).execute();
        mInternalServerId = "1";
        mGameServerId = "1";
        mServerName = "1";
    }

    public PlayerTask(Context context, ServerVO sVo) {
        super(context);
        mctx = context;
        mInternalServerId = sVo.getCode();
        // code goes into the signed request and is saved locally, while code2 is only returned to
        // the caller as ServerID.
        mGameServerId = sVo.getCode2();
        mServerName = sVo.getName();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<Pair<String, String>> getParameters() {
        String gameCode = SDKUtils.getGameCode(getContext());
        String ts = String.valueOf(System.currentTimeMillis());
        String internalId = SDKUtils.getInternalID(getContext());
        String gameServerCode = mInternalServerId;

        JSONObject JObj = new JSONObject();
        String sig = null;
        try {
            JObj.put("gameCode", gameCode);
            JObj.put("ts", ts);
            JObj.put("internalId", internalId);
            JObj.put("gameServerCode", gameServerCode);
            // If building or encrypting the JSON throws, the error is printed and sig stays null
            // but is still added as the only parameter.
            sig = TripleDes.encode(JObj.toString(), ConvertUtils.doReverse("REPLACE_WITH_TRIPLE_DES_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        result.add(Pair.create("sig",sig));
        return result;
    }

    @Override
    protected String getApiURL() {
        return SDKUtils.getApiURL(getContext()) + "qplayer/" + "thmgc" + ".do";
    }

    @Override
    protected void onResponse(String responseString) throws Exception {
        ThirdPartyConsts.recordEvent("Login", "Done PlayerTask");

        PlayerResultVO grVO = PlayerResultVO.fromJson(responseString);

        if (!grVO.isSuccess()) {
            throw new ApiException(grVO.getCode(), grVO.getMessage());
        }

        mPlayerId = grVO.getPlayerId();
        mLoginToken = grVO.getLoginToken();

        SDKUtils.savePlayerID(getContext(), mPlayerId);
        SDKUtils.saveServerCode(getContext(), mInternalServerId);
        SDKUtils.saveServerName(getContext(), mServerName);
    }

    @Override
    protected void onSuccess() {

        AppsFlyerLib.sendTrackingWithEvent(mctx, "login", "");

        Intent i = new Intent();
        i.putExtra("PlayerID", mPlayerId);
        i.putExtra("ServerID", mGameServerId);
        i.putExtra("ServerName", mServerName);
        i.putExtra("LoginToken", mLoginToken);

        // With a null context the auth callback is skipped, after the tracking event above has
        // been sent.
        if (mctx != null) {
            ((DornetorSdkActivity) mctx).myAuthFinish(Consts.State.Success, i);
        }
    }

    @Override
    protected void onFailure(ApiException e) {
        Toast.makeText(getContext(), DornetorSdkActivity.getApiErrorText(mctx, e), Toast.LENGTH_LONG).show();
    }
}
