/*
 * Parses an authentication response from JSON text into a result object. fromJsonString creates an
 * empty instance, parses the text and calls fromJSON, which fills the base fields first and then
 * the internal ID, ad URL and new-user flag. Malformed JSON is logged and does not throw: the
 * caller gets an instance whose own fields were never set.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthResultVO extends BaseResultVO

{
    private String adUrl;
    private String internalId;
    private boolean isNewUser;

    public static BaseResultVO fromJson(String jsonString)
    {
        return fromJsonString(jsonString);
    }

    public String getAdUrl()
    {
        return adUrl;
    }

    public void setAdUrl(String adUrl)
    {
        this.adUrl = adUrl;
    }

    public String getInternalId()
    {
        return internalId;
    }

    public void setInternalId(String internalId)
    {
        this.internalId = internalId;
    }

    public boolean getNewUser()
    {
        return isNewUser;
    }

    public void setNewUser(boolean newUser)
    {
        isNewUser = newUser;
    }

    @Override
    protected void fromJSON(JSONObject json)
    {
        super.fromJSON(json);
        internalId = json.optString("internalId");
        adUrl = json.optString("adUrl");
        // The flag is read from the key newRegister. A missing key gives false, and missing string
        // keys above give empty strings.
        isNewUser = json.optBoolean("newRegister");
    }


    public static BaseAuthResultVO fromJsonString(String jsonString)
    {
        BaseAuthResultVO authResult = new BaseAuthResultVO();
        try
        {
            JSONObject json = new JSONObject(jsonString);
            authResult.fromJSON(json);
        }
        catch (JSONException e)
        {
            LogUtils.e("", "", e);
        }

        return authResult;
    }
}
