/*
 * Listens for connectivity broadcasts. When a connected network is reported, it counts the whole
 * intervals elapsed since the stored last-active time. It reports that count through StatReporter
 * and then resets the timestamp through ActiveTimeTask. The interval is one minute in test mode
 * and one day otherwise. getLastActiveTime falls back to the current time when no timestamp is
 * stored, so a first read gives zero intervals.
 */
package com.daldato.weather.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.weather.config.AppConfig;

/**
 * Receiver to keep track on network active time.
 */
public class NetworkStatReceiver extends BroadcastReceiver {
    private static final long intervalMillis = AppConfig.testMode ? 60 * 1000
            : 24 * 60 * 60 * 1000; // 1 day

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果是网络连接状态变化
        if (context != null && intent != null
                && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // 且是已连接
            if (info != null && info.isConnected()) {
                long lastActiveTime = getLastActiveTime(context);
                long currentTime = System.currentTimeMillis();

                // 距离上次活动大于一天，则此次活动有效
                if ((currentTime - lastActiveTime) / intervalMillis >= 1) {
                    StatReporter.reportActiveTime(context,
                            (int) ((currentTime - lastActiveTime) / intervalMillis));
                    updateLastActiveTime(context);
                }
            }
        }
    }

    public static void updateLastActiveTime(final Context context) {
        // The write runs on a fresh thread, so a getLastActiveTime call made right after may still
        // see the old value.
        new Thread(new ActiveTimeTask(context)).start();
    }

    public static long getLastActiveTime(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong("last_ative_time",
                System.currentTimeMillis());
    }

}
