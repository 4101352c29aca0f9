/*
 * Reads id, email, name and gender from a JSON object string. Each missing field becomes an empty
 * string through optString, while text that is not a JSON object throws JSONException to the
 * caller.
 */
package com.dornetor.sdk.pgbase.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook user's profile, from the Graph user's JSON.
 */
public class FacebookProfileVO
{
    private String id;
    private String email;
    private String name;
    private String gender;

    public static FacebookProfileVO fromJson(String jsonString) throws JSONException
    {
        JSONObject json = new JSONObject(jsonString);
        FacebookProfileVO vo = new FacebookProfileVO();
        vo.id = json.optString("id");
        vo.email = json.optString("email");
        vo.name = json.optString("name");
        vo.gender = json.optString("gender");
        return vo;
    }

    public String getId()
    {
        return id;
    }

    public String getEmail()
    {
        return email;
    }

    public String getName()
    {
        return name;
    }

    public String getGender()
    {
        return gender;
    }
}
