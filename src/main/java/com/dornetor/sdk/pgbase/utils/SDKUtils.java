/*
 * Keeps SDK state in the application's default SharedPreferences under fixed key names, with a
 * getter and a saver for each value. It also offers a few helpers: email and password checks, a
 * phone number that falls back to the device line number, the device's Google account names, and a
 * Play Store intent. Every saver uses commit, so the value is written before it returns and any
 * later getter sees it. Internal IDs are the exception to plain storage: any value other than "0"
 * goes through AES. saveInternalID also writes the last-login ID, so those two keys change
 * together.
 */
package com.dornetor.sdk.pgbase.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dornetor.sdk.pgbase.crypto.AES;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKUtils
{
    private static final String TAG = SDKUtils.class.getSimpleName();

    /**
     * Accepts a local part of word characters or the listed symbols, optionally followed by
     * dot-separated parts. Then comes '@', a domain label, optional further labels, and a final
     * label of two or more letters. A domain ending in ".com" passes, while a domain with no dot
     * fails.
     */
    private static final String EMAIL_REGEX = "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$";
    /**
     * Allows one or more ASCII letters or digits and nothing else, so an empty string, a space or
     * any symbol fails. The case-insensitive flag changes nothing for this class.
     */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9]+$";
    /**
     * These key strings are what ends up stored on the device. Changing one leaves data saved
     * under the old string unreachable.
     */
    private static final String PREF_EMAIL = "Email";
    private static final String PREF_PLAYERID = "PlayerId";
    private static final String PREF_GENDER = "Gender";
    private static final String PREF_GENDER_MALE = "Male";
    private static final String PREF_GENDER_FEMALE = "Female";
    private static final String PREF_INTERNALID = "InternalId";
    private static final String PREF_SERVERNAME = "ServerName";
    private static final String PREF_SERVERCODE2 = "ServerCode2";
    private static final String PREF_PAY_CURRENCY = "PayCurrency";
    private static final String PREF_PAY_RATE = "PayRate";
    private static final String PREF_SERVERCODE = "ServerCode";
    private static final String PREF_GAME_CODE = "GameCode";
    private static final String PREF_REFERER = "Referer";
    private static final String PREF_CITY = "City";
    private static final String PREF_DISTRICT = "District";
    private static final String PREF_ADDRESS = "Address";
    private static final String PREF_PHONE_NUMBER = "PhoneNumber2";
    private static final String PREF_FB_APPID = "FacebookAppId";
    private static final String PREF_GOOGLE_INAPP_ID = "GoogleInAppId";
    private static final String PREF_APPID = "AppId";
    private static final String PREF_GSID = "GsId";
    private static final String PREF_ITEM_ID = "ItemId";
    private static final String PREF_GOOGLEPAYMENT_INFO = "GooglePaymentInfo";
    private static final String PREF_EXTRA_INFO = "ExtraInfo";
    private static final String PREF_LOGIN_TOKEN = "LoginToken";
    private static final String PREF_REG_ID = "RegId";
    private static final String PREF_CPA_DONE = "CpaDone";
    private static final String PREF_WIDGET_NUMBER = "widgetNumber";
    private static final String PREF_LOGIN_WEB_URL = "loginWebUrl";
    private static final String PREF_LASTLOGININTERNALID = "LastLoginInternalId";

    /**
     * Compiled once and shared. Each validation call creates its own Matcher, and a null argument
     * throws from matcher().
     */
    private static Pattern EmailPattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
    private static Pattern PasswordPattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);

    /**
     * ApiUtils.getHeaders sends this value as a request header even when it is null.
     */
    public static String getGameCode(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_GAME_CODE, null);

        return result;
    }

    public static void saveGameCode(Context context, String gameCode)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Saving null removes the key, so getGameCode returns null again afterwards.
        pref.edit().putString(PREF_GAME_CODE, gameCode).commit();
    }


    public static boolean validateEmail(String email)
    {
        Matcher matcher = EmailPattern.matcher(email);
        return matcher.matches();
    }

    public static boolean validatePassword(String password)
    {
        Matcher matcher = PasswordPattern.matcher(password);
        return matcher.matches();
    }

    public static String getPlayerID(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_PLAYERID, null);

        return result;
    }

    public static void savePlayerID(Context context, String playerID)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_PLAYERID, playerID).commit();
    }

    /**
     * Has three outcomes: null when nothing was saved, TRUE when the stored text is "Male", and
     * FALSE for any other stored text, including "Female".
     */
    public static Boolean getGender(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_GENDER, null);

        return (result != null) ? Boolean.valueOf(PREF_GENDER_MALE.equals(result)) : null;
    }

    public static void saveGender(Context context, boolean isMale)
    {
        // A false argument is stored as "Female", which getGender reads back as FALSE.
        String gender = (isMale) ? PREF_GENDER_MALE : PREF_GENDER_FEMALE;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_GENDER, gender).commit();
    }

    /**
     * "0" serves both as the default and as a value stored in plain text, so it is returned
     * without decryption. Every other stored value is ciphertext written by saveInternalID and is
     * passed through AES.DecryptAES.
     */
    public static String getInternalID(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_INTERNALID, "0");
        if (!result.equals("0"))
        {
            String decodeResult = AES.DecryptAES(result);
            return decodeResult;
        }

        return result;
    }

    public static void saveInternalID(Context context, String internalID)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The last-login key is written first with the same value, so afterwards both getters
        // return the same ID. A null internalID throws inside saveLastLoginInternalID before
        // either key is written.
        saveLastLoginInternalID(context, internalID);

        // "0" is stored as is, any other id is stored encrypted
        if (internalID.equals("0"))
            pref.edit().putString(PREF_INTERNALID, internalID).commit();
        else
        {
            String encodeValue = AES.EncryptAES(internalID);
            pref.edit().putString(PREF_INTERNALID, encodeValue).commit();
        }
    }

    /**
     * Uses the same "0"-or-ciphertext scheme as getInternalID, but under a separate key. Only
     * saveLastLoginInternalID writes that key, either directly or through saveInternalID.
     */
    public static String getLastLoginInternalID(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_LASTLOGININTERNALID, "0");

        if (!result.equals("0"))
        {
            String decodeResult = AES.DecryptAES(result);
            return decodeResult;
        }

        return result;
    }

    public static void saveLastLoginInternalID(Context context, String internalID)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Follows the same rule as saveInternalID: "0" stays plain so that the getter's "0" check
        // can skip decryption.
        if (internalID.equals("0"))
            pref.edit().putString(PREF_LASTLOGININTERNALID, internalID).commit();
        else
        {
            String encodeValue = AES.EncryptAES(internalID);
            pref.edit().putString(PREF_LASTLOGININTERNALID, encodeValue).commit();
        }
    }

    public static String getServerName(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_SERVERNAME, null);
        return result;
    }

    public static void saveServerName(Context context, String serverName)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_SERVERNAME, serverName).commit();
    }

    public static String getServerCode2(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_SERVERCODE2, null);
        return result;
    }

    public static void saveServerCode2(Context context, String serverCode2)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_SERVERCODE2, serverCode2).commit();
    }

    public static String getPayCurrency(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_PAY_CURRENCY, null);
        return result;
    }

    public static void savePayCurrency(Context context, String payCurrency)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_PAY_CURRENCY, payCurrency).commit();
    }

    public static String getPayRate(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_PAY_RATE, null);
        return result;
    }

    public static void savePayRate(Context context, String payRate)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_PAY_RATE, payRate).commit();
    }

    public static String getEmail(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_EMAIL, null);
        return result;
    }

    public static void saveEmail(Context context, String email)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_EMAIL, email).commit();
    }

    /**
     * Unlike most getters here, the default is an empty string, not null.
     */
    public static String getServerCode(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_SERVERCODE, "");
        return result;
    }

    public static void saveServerCode(Context context, String serverCode)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_SERVERCODE, serverCode).commit();
    }

    /**
     * ApiUtils.getHeaders adds the referer header only when this value is non-empty, so saving
     * null or "" drops that header.
     */
    public static String getReferer(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_REFERER, null);
        return result;
    }

    public static void saveReferer(Context context, String referer)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_REFERER, referer).commit();
    }

    public static String getCity(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_CITY, null);
        return result;
    }

    public static String getDistrict(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_DISTRICT, null);

        return result;
    }

    public static String getAddress(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String result = pref.getString(PREF_ADDRESS, null);
        return result;
    }

    /**
     * All three keys go through one editor and a single commit, so they are written together. The
     * getters above read them back one key at a time.
     */
    public static void saveAddress(Context context, String city, String district, String address)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit()
                .putString(PREF_CITY, city)
                .putString(PREF_DISTRICT, district)
                .putString(PREF_ADDRESS, address)
                .commit();
    }

    /**
     * A saved number is returned as is. Only when it is missing or empty does the method ask
     * TelephonyManager, and that device number is returned without being saved.
     */
    public static String getPhoneNumber(Context context)
    {
        String fixedPrefix = "+886";
        String replacedPrefix = "0";

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String number = pref.getString(PREF_PHONE_NUMBER, null);

        if (TextUtils.isEmpty(number))
        {
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tMgr.getLine1Number();

            if (!TextUtils.isEmpty(number))
            {
                // Only the device number is rewritten here. substring drops the four prefix
                // characters, so "+886XXXXXXXXX" becomes "0XXXXXXXXX", and numbers with any other
                // prefix are returned unchanged.
                if (number.startsWith(fixedPrefix))
                {
                    number = replacedPrefix + number.substring(fixedPrefix.length());
                }
            }
        }

        return number;
    }

    /**
     * Once a non-empty value is stored here, getPhoneNumber returns it and no longer consults the
     * device.
     */
    public static void savePhoneNumber(Context context, String phoneNumber)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_PHONE_NUMBER, phoneNumber).commit();
    }

    public static String getFacebookAppId(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String facebookAppId = pref.getString(PREF_FB_APPID, null);

        return facebookAppId;
    }

    public static void saveFacebookAppId(Context context, String facebookAppId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_FB_APPID, facebookAppId).commit();
    }

    public static String getGoogleInAppId(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String googleInAppId = pref.getString(PREF_GOOGLE_INAPP_ID, null);

        return googleInAppId;
    }

    public static void saveGoogleInAppId(Context context, String googleInAppId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_GOOGLE_INAPP_ID, googleInAppId).commit();
    }

    /**
     * Like the referer, the app ID becomes a request header in ApiUtils.getHeaders only when it is
     * non-empty.
     */
    public static String getAppId(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String appId = pref.getString(PREF_APPID, null);

        return appId;
    }

    public static void saveAppId(Context context, String appId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_APPID, appId).commit();
    }

    public static String getApiURL(Context context)
    {
        return "";
    }

    /**
     * Copies the names of accounts of type "com.google" in the order AccountManager returns them.
     * With no such accounts the result is an empty array.
     */
    public static String[] getAccountNames(Context context)
    {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts == null)
        {
            return null;
        }

        String[] accountNames = new String[accounts.length];
        for (int i = 0; i < accountNames.length; i++)
        {
            accountNames[i] = accounts[i].name;
        }

        return accountNames;
    }

    /**
     * Builds the query once and uses it for both the market and the web target. The referrer is
     * added only when both UTM values are non-empty. Its inner '=' and '&' are written as %3D and
     * %26 so the store sees one referrer parameter, while the UTM values themselves are inserted
     * unencoded. For appId com.x.app, source ad and medium banner, the query is
     * ?id=com.x.app&referrer=utm_source%3Dad%26utm_medium%3Dbanner.
     */
    public static final Intent getGooglePlayIntent(Context context, String appId, String utmSource, String utmMedium)
    {
        String id = "?id=" + appId;
        if (!TextUtils.isEmpty(utmSource) && !TextUtils.isEmpty(utmMedium))
        {
            id += "&referrer=utm_source%3D" + utmSource + "%26utm_medium%3D" + utmMedium;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details" + id));

        // Fall back to the web store when no market app can handle the intent
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null)
        {
            // The fallback is a fresh intent carrying the same query, so the referrer is kept when
            // switching to the web store.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details" + id));
        }

        return intent;
    }

    /**
     * Returns an empty string, not null, when nothing was saved.
     */
    public static String getExtraInfo(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String extraInfo = pref.getString(PREF_EXTRA_INFO, "");

        return extraInfo;
    }

    public static void saveExtraInfo(Context context, String extraInfo)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_EXTRA_INFO, extraInfo).commit();
    }

    public static String getGsId(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String gsId = pref.getString(PREF_GSID, null);

        return gsId;
    }

    public static void saveGsId(Context context, String gsId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_GSID, gsId).commit();
    }

    public static String getGooglePaymentInfo(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String info = pref.getString(PREF_GOOGLEPAYMENT_INFO, null);

        return info;
    }

    public static void saveGooglePaymentInfo(Context context, String info)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_GOOGLEPAYMENT_INFO, info).commit();
    }

    public static String getItemID(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String info = pref.getString(PREF_ITEM_ID, null);

        return info;
    }

    public static void saveItemID(Context context, String itemID)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_ITEM_ID, itemID).commit();
    }

    public static String getLoginToken(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String loginToken = pref.getString(PREF_LOGIN_TOKEN, null);

        return loginToken;
    }

    public static void saveLoginToken(Context context, String loginToken)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_LOGIN_TOKEN, loginToken).commit();
    }

    public static String getRegId(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String regId = pref.getString(PREF_REG_ID, null);

        return regId;
    }

    public static void saveRegId(Context context, String regId)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString(PREF_REG_ID, regId).commit();
    }

    /**
     * Returns false until saveCpaStatus stores true.
     */
    public static boolean getCpaStatus(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isCpaDone = pref.getBoolean(PREF_CPA_DONE, false);

        return isCpaDone;
    }

    public static void saveCpaStatus(Context context, boolean isCpaDone)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putBoolean(PREF_CPA_DONE, isCpaDone).commit();
    }

    /**
     * Returns 0 until a number is saved.
     */
    public static int getWidgetNumber(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int widgetNumber = pref.getInt(PREF_WIDGET_NUMBER, 0);

        return widgetNumber;
    }

    public static void saveWidgetNumber(Context context, int number)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putInt(PREF_WIDGET_NUMBER, number).commit();
    }

    public static String getLoginWebUrl(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String loginWebUrl = pref.getString(PREF_LOGIN_WEB_URL, null);

        return loginWebUrl;
    }

    public static void saveLoginWebUrl(Context context, String loginWebUrl)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(PREF_LOGIN_WEB_URL, loginWebUrl).commit();
    }
}
