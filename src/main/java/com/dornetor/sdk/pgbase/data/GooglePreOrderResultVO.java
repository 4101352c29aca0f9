/*
 * Adds the order number to the base code and message.
 */
package com.dornetor.sdk.pgbase.data;

import org.json.JSONObject;

/**
 * gpcoe's answer: the order number of a new order.
 */
public class GooglePreOrderResultVO extends BaseResultVO
{
    private String orderNo;

    public static GooglePreOrderResultVO fromJson(String jsonString)
    {
        return parse(new GooglePreOrderResultVO(), jsonString);
    }

    @Override
    protected void fromJSON(JSONObject json)
    {
        super.fromJSON(json);
        // Empty when the JSON has no orderNo; it stays null only when the JSON itself could not be
        // read.
        orderNo = json.optString("orderNo");
    }

    public String getOrderNo()
    {
        return orderNo;
    }
}
