/*
 * Runs one API call on AsyncTask's background thread and reports the outcome on the main thread,
 * returning any error as the task's result rather than throwing it. Subclasses supply the URL and
 * form parameters, parse the answer in onResponse, and then receive exactly one call, either
 * onSuccess or onFailure. call() is the one step a subclass such as the partner task overrides to
 * reach a different endpoint.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.List;

/**
 * Calls an SDK API path in the background and hands the answer to onResponse there; then, on the
 * main thread, onSuccess, or onFailure with the ApiException thrown on the way.
 */
public abstract class BaseApiAsyncTaskForeign extends AsyncTask<Void, Void, ApiException>
{
    private final Context mContext;

    public BaseApiAsyncTaskForeign(Context context)
    {
        mContext = context;
    }

    protected Context getContext()
    {
        return mContext;
    }

    protected abstract List<Pair<String, String>> getParameters();

    protected abstract String getApiURL();

    protected abstract void onResponse(String responseString) throws Exception;

    protected abstract void onSuccess();

    protected abstract void onFailure(ApiException e);

    /**
     * Passes the URL to ApiUtils.callApi as a path; BasePartnerApiAsyncTask overrides this to send
     * a whole URL instead.
     */
    protected String call() throws ApiException
    {
        return ApiUtils.callApi(mContext, getApiURL(), getParameters());
    }

    @Override
    protected ApiException doInBackground(Void... params)
    {
        try
        {
            // Returning null means success; an ApiException thrown by call or onResponse is
            // returned unchanged.
            onResponse(call());
            return null;
        }
        catch (ApiException e)
        {
            return e;
        }
        catch (Exception e)
        {
            // Any other exception, such as a JSON or null error in onResponse, becomes code 100
            // with the cause's text.
            return new ApiException(100, e);
        }
    }

    @Override
    protected void onPostExecute(ApiException e)
    {
        if (e == null)
        {
            onSuccess();
        }
        else
        {
            // Every failure is logged with its code before the subclass sees it, for example (100)
            // java.lang.NullPointerException.
            LogUtils.e(getClass().getSimpleName(), "(" + e.getErrorCode() + ") " + e.getErrorText());
            onFailure(e);
        }
    }
}
