/*
 * Handles two update broadcasts. For a new-update announcement it copies the intent extras into
 * UpdateChecker and shows the update notification. The periodic async-config alarm is passed to
 * UpdateConfigManager, which fetches the remote config only if it is due.
 */
package com.daldato.dxlauncher.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.weather.config.AppConfig;

public class DXUpdateLauncherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.daldato.appupdate.intent.NEW_UPDATE".equals(action)) {
            if (AppConfig.testMode) {
                Log.e("DXUpdateLauncherReceiver", "New update broadcast received");
            }
            // Missing extras fall back to 0 for the integer values and to null for the strings.
            int vc = intent.getIntExtra("new_vc", 0);
            int priority = intent.getIntExtra("update-pri", 0);
            String description = intent.getStringExtra("update-dspt");
            String vn = intent.getStringExtra("new-vn");
            // size需得到%1.2fM格式
            String filesize = intent
                    .getStringExtra("update-file-size");
            // for exception, give a fake size.
            String sizeFormatted = "2.00M";
            // Converts a byte-count string to megabytes with two decimals, e.g. "3145728" becomes
            // "3.00M"; a null or non-numeric size keeps the 2.00M default.
            try {
                int size = Integer.parseInt(filesize);
                sizeFormatted = String.format("%1.2fM", size / 1048576f);
            } catch (Exception ex) {
            }

            UpdateChecker.setUpdateInfo(vc, vn, description, priority,
                    sizeFormatted);
            UpdateChecker.showUpdateNotification(context);
        } else if ("com.daldato.appupdate.intent.ASYNC_CONFIG".equals(action)) {
            // The alarm repeats every half day, but the fetch itself still depends on the
            // elapsed-time check inside runAsyncConfigIfDue.
            UpdateConfigManager.getInstance(context).runAsyncConfigIfDue();
        }
    }
}
