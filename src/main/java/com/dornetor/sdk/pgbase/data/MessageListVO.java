/*
 * Turns the messages array of a push service answer into four parallel lists, with one entry per
 * message in every list, so index i in each list describes the same message. fromJSON fills the
 * rows after reading the base code and message. The getters return the live lists themselves.
 */
package com.dornetor.sdk.pgbase.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push service's messages for one recipient: a row each ("text" the text, "time" the time it
 * was sent), with its url, deeplink and id at the same position.
 */
public class MessageListVO extends BaseResultVO
{
    /**
     * Each row has exactly the keys text and time; the three lists below share its indexes.
     */
    private final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private final List<String> messageUrl = new ArrayList<String>();
    private final List<String> messageDeeplink = new ArrayList<String>();
    private final List<String> messageId = new ArrayList<String>();

    public static MessageListVO fromJson(String jsonString)
    {
        return parse(new MessageListVO(), jsonString);
    }

    @Override
    protected void fromJSON(JSONObject json)
    {
        super.fromJSON(json);
        JSONArray messages = json.optJSONArray("messages");
        // A missing or non-array messages field leaves all four lists empty, and so does JSON that
        // could not be parsed.
        for (int i = 0; messages != null && i < messages.length(); i++)
        {
            JSONObject message = messages.optJSONObject(i);
            Map<String, String> row = new HashMap<String, String>();
            row.put("text", message.optString("text"));
            row.put("time", message.optString("time"));
            list.add(row);
            // Missing fields are stored as empty strings, so the lists always grow together; three
            // messages give size 3 in each.
            messageUrl.add(message.optString("url"));
            messageDeeplink.add(message.optString("deeplink"));
            messageId.add(message.optString("id"));
        }
    }

    public List<Map<String, String>> getList()
    {
        return list;
    }

    public List<String> getMessageUrl()
    {
        return messageUrl;
    }

    public List<String> getMessageDeeplink()
    {
        return messageDeeplink;
    }

    public List<String> getMessageId()
    {
        return messageId;
    }
}
