/*
 * Sends one HTTP request over a connection from NetworkUtils and returns the response body decoded
 * in the caller's charset. Cookies are joined into one Cookie header, and each header object is
 * set as a request property. All of this happens before any body is written, because request
 * properties cannot change once the output stream has opened the connection. A non-null params map
 * turns the request into a form POST. A status other than 200 becomes an HttpStatusException. The
 * connection is disconnected on every path, including exceptions.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.util.Log;

import com.daldato.weather.config.AppConfig;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpClient {

    private static final String TAG = "HttpClient";

    private static HttpClient sInstance = null;

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    /**
     * GETs the url, or POSTs the form params when they are given, through the carrier proxy.
     */
    public String request(Context context, String url, String charset, HashMap cookies, List headers,
            HashMap params) throws IOException {
        HttpURLConnection conn = NetworkUtils.openConnection(context, url);
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                Iterator i = cookies.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (cookie.length() > 0) {
                        cookie.append("; ");
                    }
                    // Names and values are written as they are, without encoding, in the map's
                    // iteration order; for example, {a=1, b=2} becomes a=1; b=2.
                    cookie.append(entry.getKey()).append('=').append(entry.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }

            if (headers != null) {
                for (Object h : headers) {
                    // Each element must be an org.apache.http.Header, or the cast throws
                    // ClassCastException.
                    Header header = (Header) h;
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }

            // Any non-null map makes the request a POST; an empty map sends an empty body.
            if (params != null) {
                StringBuilder body = new StringBuilder();
                Iterator i = params.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Keys and values are URL-encoded in the request charset; for example, {q=a b,
                    // n=1} becomes q=a+b&n=1.
                    body.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset)).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
                }
                byte[] data = body.toString().getBytes(charset);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }

            int status = conn.getResponseCode();
            if (AppConfig.debugMode) {
                Log.d(TAG, "status " + status + " for " + url);
            }
            // Only 200 counts as success; other 2xx codes also throw.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }

            InputStream in = conn.getInputStream();
            try {
                // The whole body is read and decoded with the same charset used for the form body.
                return new String(StreamUtils.readBytes(in), charset);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
