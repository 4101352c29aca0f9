/*
 * Parses a server JSON answer into a code and a message. Subclasses add fields by overriding
 * fromJSON and calling super first, and they create their own instance through parse. A result
 * whose code is not 0 counts as a failure, including one whose JSON could not be read.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code and message every answer has. Code 0 is success; a missing code is not.
 */
public class BaseResultVO
{
    /**
     * Starts at -1 so that a result whose JSON failed to parse is a failure.
     */
    private int code = -1;
    private String message;

    public static BaseResultVO fromJson(String jsonString)
    {
        return parse(new BaseResultVO(), jsonString);
    }

    /**
     * Malformed JSON is logged, not thrown: the result then holds a failure.
     */
    protected static <T extends BaseResultVO> T parse(T vo, String jsonString)
    {
        try
        {
            vo.fromJSON(new JSONObject(jsonString));
        }
        catch (JSONException e)
        {
            LogUtils.e("", "", e);
        }
        return vo;
    }

    protected void fromJSON(JSONObject json)
    {
        // optInt falls back to -1 when code is absent or not a number; for example {"message":"no
        // code"} gives -1.
        code = json.optInt("code", -1);
        // optString gives an empty string, not null, when message is missing.
        message = json.optString("message");
    }

    public boolean isSuccess()
    {
        return code == 0;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}
