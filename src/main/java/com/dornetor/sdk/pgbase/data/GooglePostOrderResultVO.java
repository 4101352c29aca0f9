/*
 * Reads only code and message; parse builds this subclass, so callers get the matching type.
 */
package com.dornetor.sdk.pgbase.data;

/**
 * gppde's answer to a posted purchase.
 */
public class GooglePostOrderResultVO extends BaseResultVO
{
    public static GooglePostOrderResultVO fromJson(String jsonString)
    {
        return parse(new GooglePostOrderResultVO(), jsonString);
    }
}
