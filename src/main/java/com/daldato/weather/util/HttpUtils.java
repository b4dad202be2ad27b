/*
 * Builds request URLs by adding the shared query string from CommonParams and optional extra
 * parameters, then sends them through the HttpClient singleton, decoded as UTF-8.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.util.Log;

import com.daldato.common.params.CommonParams;
import com.daldato.weather.config.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class HttpUtils {
    private final static boolean DEBUG = AppConfig.testMode;

    public static String fetch(Context context, String path, String params) throws IOException {
        // Passes null cookies, extra headers and parameter map to the full form.
        return fetch(context, path, params, null, null, null);
    }
    
    public static String fetch(Context context, String path, String params, HashMap cookies, List moreHeaders, HashMap paramsMap) throws IOException {
        HttpClient client = HttpClient.getInstance();
        
        String url = buildUrl(context, path, params);
        if (DEBUG) {
            Log.d("DxHttpUtils", "request: " + url);
        }
        return client.request(context, url, "utf-8", cookies, moreHeaders, paramsMap);
    }    

    public static String buildUrl(Context context,String path, String params){
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        if (!path.contains("?")) {
            sb.append('?');
        } else if (!path.endsWith("?")) {
            sb.append("&");
        }

        sb.append(CommonParams.getQueryString(context));
        
        if (null != params) {
            sb.append("&").append(params);
        } 
        
        return sb.toString();
    }
}
