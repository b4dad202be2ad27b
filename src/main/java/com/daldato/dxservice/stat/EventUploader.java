package com.daldato.dxservice.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldato.dxservice.config.DebugFlags;
import com.daldato.dxservice.core.DXServiceConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

/**
 * 把一批事件以 gzip 压缩的 JSON 数组发送到统计服务器。
 */
final class EventUploader {

    private static final String TAG = "stat.EventUploader";

    final EventReporter reporter;

    private final Context context;

    EventUploader(EventReporter reporter, Context context) {
        this.reporter = reporter;
        this.context = context;
    }

    /**
     * Returns true only for HTTP 200 with responseHeader.status 200 in the JSON body. Any
     * exception yields false, which makes the caller count a failed attempt.
     */
    public boolean upload(String pk, String data) {
        if (pk == null) {
            pk = context.getPackageName();
        }
        HttpURLConnection conn = null;
        try {
            // Stays 0 when the package lookup fails.
            int version = 0;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                if (DebugFlags.debugError) Log.w(TAG, "fail to get packageInfo", e);
            }
            String url = (DXServiceConfig.isProd() ? "http://stat.example/rp" : "http://stat-test.example/rp")
                    + "?pk=" + URLEncoder.encode(pk, "UTF-8") + "&v=" + version;

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data.getBytes("UTF-8"));
            // Closing writes the gzip trailer, so it must come before toByteArray.
            gzip.close();

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(bytes.toByteArray());
            out.close();

            int status = conn.getResponseCode();
            if (status != 200) {
                if (DebugFlags.LOG_INFO) Log.i(TAG, "Upload failed, status " + status);
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject resp = new JSONObject(body.toString("UTF-8"));
            return resp.getJSONObject("responseHeader").getInt("status") == 200;
        } catch (Exception e) {
            if (DebugFlags.debugError) Log.e(TAG, "Failed to upload the events", e);
            return false;
        } finally {
            // conn is still null if the failure came before openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
