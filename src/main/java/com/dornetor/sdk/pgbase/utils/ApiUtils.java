/*
 * Sends form POST requests through HttpUtils and returns either the response body as text or an
 * ApiException. callApi puts the production or beta base URL in front of the path, choosing it by
 * the static debug flag, and attaches the list from getHeaders. That list mixes values stored by
 * SDKUtils with device build and display data. callPartnerApi posts to a full URL from the caller
 * and sends no headers. Both methods give code 300 when the post itself fails, code 200 for any
 * status other than 200, and code 100 for any other error.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class ApiUtils
{
    private static final String TAG = ApiUtils.class.getSimpleName();
    private static final String API_URL = "https://api.sdk.example/";
    private static final String BETA_API_URL = "https://api.beta.sdk.example/";
    /**
     * Set once when the class loads, so every request from the same process sends the same session
     * ID until the process restarts.
     */
    private static final long SESSION_ID = System.currentTimeMillis();

    /**
     * Set through setDebugMode and read on each callApi call, so a change only affects requests
     * made after it. callPartnerApi ignores it.
     */
    private static boolean PG_DEBUG_MODE = false;

    public static void setDebugMode(boolean flag)
    {
        PG_DEBUG_MODE = flag;
    }

    public static String callApi(Context context, String apiPath, List<Pair<String, String>> params) throws ApiException
    {
        String retString = null;
        try
        {
            // Headers are built before the request is sent. If building them throws, the outer
            // catch turns the error into code 100, not 300.
            List<Pair<String, String>> header = getHeaders(context);

            if (LogUtils.isDebug() && null != params)
            {
                for (Pair<String, String> param : params)
                {
                }
            }

            HttpResponse response;
            try
            {
                // apiPath is appended as is to a base that ends in '/'. For example, "user/login"
                // follows the base directly, while a path with a leading slash would produce "//".
                if (PG_DEBUG_MODE)
                {
                    response = HttpUtils.doRawPost(BETA_API_URL + apiPath, header, params);
                }
                else
                {
                    response = HttpUtils.doRawPost(API_URL + apiPath, header, params);
                }
            }
            catch (Exception e)
            {
                // Only exceptions thrown by the post itself get code 300, and the cause is kept
                // inside the ApiException.
                throw new ApiException(300, e);
            }

            int code = response.getStatusLine().getStatusCode();
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204.
            if (code != 200)
            {
                throw new ApiException(200, "伺服器異常, 請稍後再試");
            }

            retString = HttpUtils.entityToString(response.getEntity());
        }
        catch (ApiException apiEx)
        {
            // Rethrown unchanged so that the codes 300 and 200 set above are not replaced by the
            // catch-all below.
            throw apiEx;
        }
        catch (Exception e)
        {
            // Reached for any other failure, such as building headers or reading the entity. The
            // original exception is not attached.
            throw new ApiException(100, "網路發生問題, 請檢查網路連線後再試");
        }
        return retString;
    }

    /**
     * Uses the same status check and error codes as callApi. The difference is that the caller
     * supplies the whole URL, no SDK headers are sent, and the debug flag has no effect.
     */
    public static String callPartnerApi(Context context, String apiUrl, List<Pair<String, String>> params) throws ApiException
    {
        String retString = null;
        try
        {
            if (LogUtils.isDebug() && null != params)
            {
                for (Pair<String, String> param : params)
                {
                }
            }

            HttpResponse response;
            try
            {
                response = HttpUtils.doRawPost(apiUrl, params);
            }
            catch (Exception e)
            {
                throw new ApiException(300, e);
            }

            int code = response.getStatusLine().getStatusCode();
            if (code != 200)
            {
                throw new ApiException(200, "伺服器異常, 請稍後再試");
            }

            retString = HttpUtils.entityToString(response.getEntity());
        }
        catch (ApiException apiEx)
        {
            throw apiEx;
        }
        catch (Exception e)
        {
            throw new ApiException(100, "網路發生問題, 請檢查網路連線後再試");
        }
        return retString;
    }

    /**
     * Builds a new list in a fixed order on each call. Only the referer and app ID are left out
     * when empty. Other stored values, such as the game code, are added even when they are null
     * because nothing was saved yet.
     */
    public static List<Pair<String, String>> getHeaders(Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(Pair.create("x-os", "Android"));
        headers.add(Pair.create("x-packagename", context.getPackageName()));
        headers.add(Pair.create("x-locale", Locale.getDefault().toString()));
        headers.add(Pair.create("x-game-code", SDKUtils.getGameCode(context)));

        String referer = SDKUtils.getReferer(context);
        if (!TextUtils.isEmpty(referer))
        {
            headers.add(Pair.create("x-referer", referer));
        }

        String appId = SDKUtils.getAppId(context);
        if (!TextUtils.isEmpty(appId))
        {
            headers.add(Pair.create("x-app-id", appId));
        }

        // The channel is a constant and is not read from storage.
        headers.add(Pair.create("x-channel", "Google"));
        headers.add(Pair.create("x-device-id", SysUtils.getAndroidId(context)));
        headers.add(Pair.create("x-session-id", String.valueOf(SESSION_ID)));
        headers.add(Pair.create("x-versioncode", String.valueOf(SysUtils.getVersionCode(context))));
        headers.add(Pair.create("x-versionname", SysUtils.getVersionName(context)));
        headers.add(Pair.create("x-mccmnc", SysUtils.getMccMnc(context)));

        headers.add(Pair.create("x-build-board", Build.BOARD));
        headers.add(Pair.create("x-build-bootloader", Build.BOOTLOADER));
        headers.add(Pair.create("x-build-brand", Build.BRAND));
        headers.add(Pair.create("x-build-cpu-abi", Build.CPU_ABI));
        headers.add(Pair.create("x-build-cpu-abi2", Build.CPU_ABI2));
        headers.add(Pair.create("x-build-device", Build.DEVICE));
        headers.add(Pair.create("x-build-display", Build.DISPLAY));
        headers.add(Pair.create("x-build-fingerprint", Build.FINGERPRINT));
        headers.add(Pair.create("x-build-host", Build.HOST));
        headers.add(Pair.create("x-build-id", Build.ID));
        headers.add(Pair.create("x-build-manufacturer", Build.MANUFACTURER));
        headers.add(Pair.create("x-build-model", Build.MODEL));
        headers.add(Pair.create("x-build-product", Build.PRODUCT));
        headers.add(Pair.create("x-build-tags", Build.TAGS));
        headers.add(Pair.create("x-build-type", Build.TYPE));
        headers.add(Pair.create("x-build-user", Build.USER));
        headers.add(Pair.create("x-version-incremental", Build.VERSION.INCREMENTAL));
        headers.add(Pair.create("x-version-release", Build.VERSION.RELEASE));
        headers.add(Pair.create("x-version-sdk", String.valueOf(Build.VERSION.SDK_INT)));

        // Float metrics go through String.valueOf, so a density of 2 is sent as "2.0".
        headers.add(Pair.create("x-density", String.valueOf(displayMetrics.density)));
        headers.add(Pair.create("x-heightpixels", String.valueOf(displayMetrics.heightPixels)));
        headers.add(Pair.create("x-widthpixels", String.valueOf(displayMetrics.widthPixels)));
        headers.add(Pair.create("x-xdpi", String.valueOf(displayMetrics.xdpi)));
        headers.add(Pair.create("x-ydpi", String.valueOf(displayMetrics.ydpi)));

        headers.add(Pair.create("x-screenlayout-size", String.valueOf(SysUtils.getLayout(context))));

        return headers;
    }

}
