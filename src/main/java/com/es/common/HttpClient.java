/*
 * Sends a plain GET with the parameter map appended as a UTF-8 encoded query string and returns
 * the body as UTF-8 text. Any failure, whether a non-200 status or an exception, is logged and
 * returned as null rather than thrown.
 */
package com.es.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpClient {

	private static final int TIMEOUT = 10000;

	/** GETs url with the parameters encoded in the query; the body, or null when the request fails. */
	public static String request(Map params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null && params.size() > 0) {
				sb.append(url.indexOf('?') < 0 ? '?' : '&');
				Iterator it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					if (it.hasNext()) {
						sb.append('&');
					}
				}
			}
			Logger.d(AppConstants.LOG_TAG, "request: " + sb);
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.w(AppConstants.LOG_TAG, "request failed: " + code + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.e(AppConstants.LOG_TAG, "request failed: " + url + " " + e);
			return null;
		} finally {
			// Disconnects on success, on the null return and on exceptions alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
