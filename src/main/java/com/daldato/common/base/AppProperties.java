/*
 * Reads a release property from the app's own manifest: the channel string stored as application
 * meta-data.
 */
package com.daldato.common.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用的发布属性
 */
public class AppProperties {

    /**
     * 渠道号（清单中application的meta-data "UMENG_CHANNEL"），没有时为空
     */
    public static String getLc(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Both checks are needed: metaData is null when the application has no meta-data
            // entries, and the key itself may be missing.
            if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
                return ai.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always there
        }
        // Returns an empty string when the entry is missing or the lookup fails.
        return "";
    }
}
