/*
 * Static front end that forwards app events to a shared CoreManager and starts it lazily on first
 * use. Each report method calls start when statCore is null. It then records a counter under a
 * short tag ("U", "C", "W", "91UPDATE") or calls countStart or countActiveDay. start also launches
 * a DXService once and seeds the last-active timestamp if none is stored. Both handles are static,
 * so every caller shares one core and one service.
 */
package com.daldato.weather.stat;

import android.content.Context;
import android.util.Log;

import com.daldato.dxservice.core.CoreManager;
import com.daldato.dxservice.core.DXService;
import com.daldato.weather.config.AppConfig;

import java.util.Iterator;
import java.util.List;

/**
 * 此类用于向后台上报事件。
 */
public class StatReporter {
    private static DXService statService;
    private static CoreManager statCore = null;

    /**
     * 此函数用于启动上报服务
     */
    public static void start(Context context) {

        // Calling start again closes the current core first, so a fresh CoreManager replaces the
        // old one instead of leaving it open.
        if (statCore != null) {
            stop();
        }
        statCore = CoreManager.getInstance(context);

        // stop never clears statService, so the service launch and the timestamp seeding happen
        // only on the first start.
        if (statService == null) {
            statService = new DXService(context);
            statService.start();
            if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).contains("last_ative_time")) {
                NetworkStatReceiver.updateLastActiveTime(context);
            }
        }
    }

    public static void stop() {
        if (statCore != null) {
            statCore.close();
            statCore = null;
        }
    }

    public static void reportStart(Context context) {
        if (statCore == null) {
            start(context);
        }

        // Checked again after start, so the report is skipped whenever statCore is still null.
        if (statCore != null) {
            if (AppConfig.testMode) {
                Log.e("sss", "         reportStart                + 1                         ");
            }
            statCore.countStart();
        }
    }

    public static void reportActiveTime(Context context, int activeTime) {
        if (statCore == null) {
            start(context);
        }

        if (statCore != null) {
            statCore.countActiveDay();
        }
    }

    public static void reportUpdate(Context context) {

        if (statCore == null) {
            start(context);
        }

        if (statCore != null) {
            statCore.record("U", 1);
        }

    }

    public static void reportCityList(Context context, List cityList) {

        if (statCore == null) {
            start(context);
        }

        if (statCore != null) {
            // Joins the names with "|", so ["A","B"] becomes "A|B" after the trailing separator is
            // removed. A null or empty list records an empty string. Each element is cast to
            // String.
            StringBuilder sb = new StringBuilder();

            if (cityList != null) {
                Iterator iter = cityList.iterator();
                while (iter.hasNext()) {
                    sb.append((String) iter.next());
                    sb.append("|");
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            statCore.record("C", 0, sb.toString());
        }

    }

    public static void reportWidgetClick(Context context) {

        if (statCore == null) {
            start(context);
        }

        if (statCore != null) {
            if (AppConfig.testMode) {
                Log.e("sss", "         reportWidgetClick                + 1                         ");
            }
            statCore.record("W", 1);
        }

    }

    public static void reportSmartUpdate(Context context) {

        if (statCore == null) {
            start(context);
        }

        if (statCore != null) {
            if (AppConfig.testMode) {
                Log.e("sss", "         reportSmartUpdate                + 1                         ");
            }
            statCore.record("91UPDATE", 1);
        }

    }
}
