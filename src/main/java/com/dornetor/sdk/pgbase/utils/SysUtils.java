/*
 * Reads facts about the device and installed packages through a Context: whether a package is
 * installed, the Android id, this app's version code and name, the network operator code and the
 * screen size class. This app's own PackageInfo comes from getPackageInfo, which returns null on
 * NameNotFoundException. The version getters then fall back to 0 or an empty string instead of
 * throwing.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SysUtils
{
    public static boolean isPackageExist(Context context, String packageName)
    {
        try
        {
            // Flags 0 asks only for basic info; NameNotFoundException is the only answer treated
            // as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context)
    {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * The network operator's MCC and MNC, empty when there is none.
     */
    public static String getMccMnc(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator gives the MCC followed by the MNC, normally five or six digits, and
        // an empty string when no network is registered.
        return tm == null ? "" : tm.getNetworkOperator();
    }

    /**
     * One of the Configuration.SCREENLAYOUT_SIZE_ values.
     */
    public static int getLayout(Context context)
    {
        // The mask keeps only the size bits, so a layout with the long or direction bits set still
        // compares equal to, for example, SCREENLAYOUT_SIZE_LARGE.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    private static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
