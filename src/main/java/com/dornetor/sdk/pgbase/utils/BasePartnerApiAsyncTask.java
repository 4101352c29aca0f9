/*
 * Sends the base task's call through ApiUtils.callPartnerApi and keeps its background run and
 * result handling.
 */
package com.dornetor.sdk.pgbase.utils;

import android.content.Context;

/**
 * As BaseApiAsyncTaskForeign, but getApiURL() is a whole URL of a partner's server.
 */
public abstract class BasePartnerApiAsyncTask extends BaseApiAsyncTaskForeign
{
    public BasePartnerApiAsyncTask(Context context)
    {
        super(context);
    }

    @Override
    protected String call() throws ApiException
    {
        // The parameters are built here, on the background thread.
        return ApiUtils.callPartnerApi(getContext(), getApiURL(), getParameters());
    }
}
