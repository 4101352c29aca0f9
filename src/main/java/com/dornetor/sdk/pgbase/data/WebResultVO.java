/*
 * Holds only the base code and message, parsed the same way as the other results.
 */
package com.dornetor.sdk.pgbase.data;

/**
 * The result an event page writes between ### marks.
 */
public class WebResultVO extends BaseResultVO
{
    public static WebResultVO fromJson(String jsonString)
    {
        return parse(new WebResultVO(), jsonString);
    }
}
