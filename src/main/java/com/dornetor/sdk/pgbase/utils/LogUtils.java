/*
 * Thin wrappers over android.util.Log, plus the build's debug flag.
 */
package com.dornetor.sdk.pgbase.utils;

import android.util.Log;

import thai.thmgc.gcld.BuildConfig;

public class LogUtils
{
    public static boolean isDebug()
    {
        // Comes from the app's generated BuildConfig, so it follows the build type.
        return BuildConfig.DEBUG;
    }

    /**
     * The message is a format only when arguments follow it.
     */
    public static void d(String tag, String format, Object... args)
    {
        // Without arguments the text is logged as is, so a lone % in it cannot break
        // String.format.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void i(String tag, String msg)
    {
        // String.valueOf turns a null message into the text null instead of passing null to Log.i.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
    }
}
