package com.dornetor.sdk.pgbase.data;

/**
 * The result an event page writes between ### marks.
 */
public class WebResultVO extends BaseResultVO
{
    public static WebResultVO fromJson_2(String jsonString)
    {
        return parse(new WebResultVO(), jsonString);
    }
}
