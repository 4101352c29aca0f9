/*
 * Sends form-encoded POST requests and reads response bodies as text. The two-argument doRawPost
 * delegates to the full form with an empty header list. The full form adds the headers, encodes
 * the parameters as UTF-8 form fields and runs the request on a new default client. It returns the
 * raw response, whose body the caller reads with entityToString.
 */
package com.dornetor.sdk.pgbase.utils;

import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Form posts through Apache HttpClient.
 */
public class HttpUtils
{
    public static HttpResponse doRawPost(String url, List<Pair<String, String>> params) throws IOException
    {
        return doRawPost(url, Collections.<Pair<String, String>>emptyList(), params);
    }

    public static HttpResponse doRawPost(String url, List<Pair<String, String>> headers, List<Pair<String, String>> params)
            throws IOException
    {
        HttpPost post = new HttpPost(url);
        // headers is iterated directly, so it must not be null, unlike params.
        for (Pair<String, String> header : headers)
        {
            post.addHeader(header.first, header.second);
        }

        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // A null parameter list sends an empty form body rather than failing.
        if (params != null)
        {
            for (Pair<String, String> param : params)
            {
                form.add(new BasicNameValuePair(param.first, param.second));
            }
        }
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        // A new client is created for each call, so no client state carries over between posts.
        return HttpClients.createDefault().execute(post);
    }

    public static String entityToString(HttpEntity entity) throws IOException
    {
        // Reads the whole body and decodes it as UTF-8 when the response declares no charset.
        return EntityUtils.toString(entity, "UTF-8");
    }
}
