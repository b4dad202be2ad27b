/*
 * Builds the shared request query string on the first call, from the package manager and Build.
 * The cached string is returned on every later call, and the context passed to later calls is not
 * used.
 */
package com.daldato.common.params;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The query string every request of the app carries: package, version code and name, channel and
 * device model (without a leading "?").
 */
public class CommonParams {

    private static final String TAG = "CommonParams";

    private static String sQueryString = null;

    /**
     * Synchronized so that concurrent first callers do not both build and assign the string.
     */
    public static synchronized String getQueryString(Context context) {
        if (sQueryString == null) {
            String pkg = context.getPackageName();
            // Fallbacks for any value not read before a lookup failure: vc -1, and an empty
            // version name and channel.
            int versionCode = -1;
            String versionName = "";
            String channel = "";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                versionCode = info.versionCode;
                versionName = info.versionName;
                ApplicationInfo ai = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                    channel = ai.metaData.get("UMENG_CHANNEL").toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, e);
            }

            StringBuilder sb = new StringBuilder();
            // e.g. package com.example.app, version 13 named "2.1 beta", an empty channel and
            // model "X 1" give "pkg=com.example.app&vc=13&vn=2.1+beta&channel=&model=X+1".
            sb.append("pkg=").append(encode(pkg));
            sb.append("&vc=").append(versionCode);
            sb.append("&vn=").append(encode(versionName));
            sb.append("&channel=").append(encode(channel));
            sb.append("&model=").append(encode(Build.MODEL));
            sQueryString = sb.toString();
        }
        return sQueryString;
    }

    private static String encode(String value) {
        // Null becomes an empty value, e.g. for a versionName the manifest does not set.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw value if UTF-8 were unsupported, though every Java platform
            // must provide it.
            return value;
        }
    }
}
