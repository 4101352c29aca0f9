/*
 * Adds the player id and the login token to the base code and message.
 */
package com.dornetor.sdk.pgbase.data;

import org.json.JSONObject;

/**
 * qplayer's answer: the player id and login token of an internal id.
 */
public class PlayerResultVO extends BaseResultVO
{
    private String playerId;
    private String loginToken;

    public static PlayerResultVO fromJson(String jsonString)
    {
        return parse(new PlayerResultVO(), jsonString);
    }

    @Override
    protected void fromJSON(JSONObject json)
    {
        super.fromJSON(json);
        // Both stay null if the JSON could not be read, and become empty strings when readable
        // JSON lacks them.
        playerId = json.optString("playerId");
        loginToken = json.optString("loginToken");
    }

    public String getPlayerId()
    {
        return playerId;
    }

    public String getLoginToken()
    {
        return loginToken;
    }
}
