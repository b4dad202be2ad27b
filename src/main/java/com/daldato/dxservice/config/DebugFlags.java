/*
 * Shared switches and checks for the statistics service: public static logging flags,
 * report-enable tests, network and Wi-Fi availability, a cached check of whether this process is
 * the reporting app, and reflective access to system properties.
 */
package com.daldato.dxservice.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.daldato.weather.config.AppConfig;

import java.lang.reflect.Method;

/**
 * 统计服务的调试开关和网络、系统属性等公共判断。
 */
public final class DebugFlags {

    /**
     * These flags are plain mutable statics, false until other code sets them.
     */
    public static boolean debugNetwork = false;

    public static boolean debugAlarm = false;

    public static boolean debugError = false;

    public static boolean LOG_DEBUG = false;

    public static boolean LOG_INFO = false;

    public static boolean LOGD = false;

    public static boolean LOGE = false;

    public static boolean logError = false;

    public static boolean logDebug = false;

    private static Boolean reportingApp = null;

    /**
     * Returns false for any context; the parameter is unused.
     */
    public static boolean isFastReportEnabled(Context context) {
        return false;
    }

    public static boolean isSlowReportEnabled(Context context) {
        return false;
    }

    /**
     * Whether the active network is connected; false when there is no active network or the
     * connectivity service is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // True only when the active, connected network is of Wi-Fi type; a Wi-Fi network that is
        // not the active one does not count.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 只有本应用统计流量
     */
    public static boolean isReportingApp(Context context) {
        if (reportingApp == null) {
            // Computed once by comparing the running package with AppConfig.packageName, then
            // reused until onReportStopped clears it.
            reportingApp = Boolean.valueOf(AppConfig.packageName.equals(context.getPackageName()));
        }
        return reportingApp.booleanValue();
    }

    /**
     * 统计停止后, 下次启动时重新判断
     */
    public static void onReportStopped(Context context) {
        // Dropping the cached value makes the next isReportingApp compare again.
        reportingApp = null;
    }

    public static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            if (debugError) {
                Log.e("DebugFlags", "Failed to read the system property " + key, e);
            }
            // Any failure, such as a missing class or method, yields null; it is logged only when
            // debugError is set.
            return null;
        }
    }
}
