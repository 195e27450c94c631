/*
 * Sends either a form-encoded POST or a query-string GET, each with a Basic Authorization header
 * built from the ApiConfig signature. It then reads the whole body as UTF-8 text and parses it as
 * a JSONObject. Network, I/O and parse failures are logged and turned into a null return rather
 * than thrown, so callers must check for null before reading the result.
 */
package com.velrivia.s10.base;

import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.utils.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * is and response belong to the instance, so the requests of two tasks don't share them.
 */
public class ApiClient {
    private InputStream is = null;
    private JSONObject response = null;

    public JSONObject sendRequest(String apiurl, String method, List<NameValuePair> nameValuePairs) {
        String TAG = "";
        // A failed call must not hand back the previous call's result.
        response = null;

        try {
            if (method.equals("POST")) {
                AbstractHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(apiurl);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "utf-8"));

                // The signature from the ApiConfig singleton is sent as the whole Basic
                // credential; no user name or password is encoded here.
                httppost.setHeader("Authorization", "Basic " + ApiConfig.getInstance().getSignature());
                DebugLog.log("API CALL METHOD >>>", "POST : " + apiurl);

                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            } else if (method.equals("GET")) {
                AbstractHttpClient httpclient = new DefaultHttpClient();
                String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
                // The pairs become the query string after a new "?", so apiurl must not already
                // carry one; for example, pairs id=5 and q=a b give "?id=5&q=a+b".
                apiurl += "?" + paramString;

                HttpGet httpget = new HttpGet(apiurl);

                httpget.setHeader("Authorization", "Basic " + ApiConfig.getInstance().getSignature());
                DebugLog.log("API CALL METHOD >>>", "POST : " + apiurl);
                HttpResponse httpResponse = httpclient.execute(httpget);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets "\n" back; the JSON parser treats
                // it as whitespace.
                sb.append(line).append("\n");
            }
            is.close();
            String json = sb.toString();
            response = new JSONObject(json);
        } catch (JSONException e) {
            TAG = "JSON Parser";
            DebugLog.log(TAG, "Error parsing data " + e.toString());
        } catch (Exception e) {
            TAG = "Buffer Error";
            DebugLog.log(TAG, "Error converting result " + e.toString());
        }
        if (response != null)
            DebugLog.log("API CALL METHOD >>>", "POST : " + response);
        return response;
    }
}
