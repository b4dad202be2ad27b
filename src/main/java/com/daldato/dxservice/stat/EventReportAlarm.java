/*
 * Keeps one pending broadcast alarm for sending offline event data, and asks the reporter to send
 * when connectivity broadcasts arrive. start registers the receiver and sets the first alarm; stop
 * cancels the alarm and unregisters. Alarm times come from per-weekday wifi ranges stored in the
 * "o" preferences when one applies today, otherwise from three built-in ranges, with a random
 * minute chosen inside the range. The wifiScheduled and rangeScheduled flags are shared by the
 * network and alarm handlers: they record which kind of range last produced a time, and they stop
 * a non-wifi connection from overriding it.
 */
package com.daldato.dxservice.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.daldato.dxservice.config.DebugFlags;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedules the offline data report alarm.
 * <p>
 * The report time is picked from the wifi preferred ranges stored for the
 * current day of week, or else from fixed fallback ranges. Connectivity
 * changes trigger real-time reports and, on wifi, an offline report.
 */
final class EventReportAlarm {
    private final EventReporter reporter;
    private final Context context;

    /**
     * Built-in fallback windows in minutes since midnight, ordered by start; nextFallbackTime
     * relies on this order and uses the first entry for tomorrow once today's windows have passed.
     */
    private final TimeRange[] timeRanges = new TimeRange[] {
            new TimeRange(this, 60, 360), // 1:00 a.m. - 6:00 a.m.
            new TimeRange(this, 9 * 60, 14 * 60), // 9:00 a.m. - 14:00 p.m.
            new TimeRange(this, 17 * 60, 22 * 60), // 17:00 p.m. - 22:00 p.m.
    };

    private IntentFilter filter = null;
    private BroadcastReceiver receiver = null;

    /**
     * Set by nextWifiTime when a stored wifi range was found and cleared when none was.
     * rangeScheduled is set by nextFallbackTime and cleared only when it falls back to tomorrow.
     * If either is true, a non-wifi connection leaves the current alarm alone.
     */
    private boolean wifiScheduled = false;
    private boolean rangeScheduled = false;

    /**
     * Static entry points that forward to the private handlers, so same-package code can reach
     * them.
     */
    static void dispatchNetworkChanged(EventReportAlarm alarm, Intent intent) {
        alarm.onNetworkChanged(intent);
    }

    static void dispatchOfflineAlarm(EventReportAlarm alarm, Intent intent) {
        alarm.onOfflineAlarm(intent);
    }

    public EventReportAlarm(EventReporter reporter, Context context) {
        this.reporter = reporter;
        this.context = context;
    }

    /**
     * The receiver is registered before scheduling so that it is listening for the offline action
     * when the first alarm fires. nowBased true lets the first time fall inside a range that is
     * already open.
     */
    public void start() {
        registerReceiver();

        // Schedule the first alarm
        Date first = nextSendTime(true);
        scheduleAlarm(first);
    }

    public void stop() {
        cancelAlarm();
        unregisterReceiver();
    }

    private void registerReceiver() {
        // The filter and receiver are built once and reused, so a later start registers the same
        // receiver object again. The filter takes both connectivity changes and the offline action
        // that scheduleAlarm broadcasts.
        if (filter == null) {
            filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE");
        }
        if (receiver == null) {
            receiver = new NetworkChangeReceiver(this);
        }
        context.registerReceiver(receiver, filter);
    }

    private void reportNow() {
        reporter.handleSendRealtime();
    }

    private void sendReport(int reason) {
        reporter.handleSendOffline(reason);
    }

    private void onNetworkChanged(Intent intent) {
        Bundle bundle = intent.getExtras();
        final NetworkInfo info = (bundle == null) ? null : (NetworkInfo) bundle
                .get(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Broadcasts without a NetworkInfo extra are ignored.
        if (info == null) {
            return;
        }

        if (DebugFlags.debugNetwork) {
            Log.d("stat.EventReportAlarm", "Network info, type: " + info.getTypeName()
                    + ", state: " + info.getState() + ".");
        }

        if (info.isConnected()) {
            // Always report real-time tasks if any network is up.
            reportNow();

            // Only wifi sends offline data directly, with reason 0. The alarm then moves with
            // nowBased false, so it is not placed in a range that is already open.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // We can send all the data if it is wifi.
                sendReport(0);

                // Since all the events are sent, we can schedule a real report
                // time for offline data report alarm.
                scheduleAlarm(nextSendTime(false));
            } else {
                // If offline alarm is scheduled, DO NOT reschedule it.
                if (wifiScheduled || rangeScheduled) {
                    return;
                }

                // "l" in the "o" preferences holds the last send time in epoch milliseconds,
                // compared here with the current clock; 0 means never sent.
                long elapsed = -1;
                SharedPreferences offlineStorage = context.getSharedPreferences("o",
                        Context.MODE_PRIVATE);
                long lastSend = offlineStorage.getLong("l", 0);

                if (lastSend == 0) { // Never sent.
                    elapsed = -1;
                } else {
                    elapsed = System.currentTimeMillis() - lastSend;
                }

                // A negative elapsed value (never sent, or a stored time ahead of the clock) or
                // more than 24 hours since the last send brings the alarm forward. Example: at
                // 9:30 the minute is 571, so the alarm lands on a random minute from 571 to 580.
                // Near midnight the minute can pass 1440, which the lenient Calendar rolls into
                // the next day.
                if (elapsed < 0 || elapsed > 86400000L) {
                    // Send data within the next 10 minutes.
                    int minute = currentMinuteOfDay();
                    scheduleAlarm(pickTime(new TimeRange(this, minute, minute + 10)));
                }
            }
        }
    }

    private void onOfflineAlarm(Intent intent) {
        boolean isFastReport = DebugFlags.isFastReportEnabled(context);
        if (isFastReport) {
            // For fast report mode, we should see the report
            // immediately.
            sendReport(1);
            Date time = nextSendTime(false);
            scheduleAlarm(time);
        } else {
            // In non-fast report mode, we will not send all the log
            // unless the time is not at some wifi ranges.
            Date wifiTime = nextWifiTime(true);
            if (wifiScheduled) {
                // Still in wifi range.
                scheduleAlarm(wifiTime);
            } else {
                // Out of wifi range.
                if (DebugFlags.isSlowReportEnabled(context)) {
                    sendReport(1);
                    Date next = nextFallbackTime(false);
                    scheduleAlarm(next);
                } else {
                    Date next = nextFallbackTime(true);
                    scheduleAlarm(next);
                }
            }
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private void scheduleAlarm(Date date) {
        Intent intent = new Intent();
        intent.setAction("com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE");
        // Request code 0 with the same action matches any earlier alarm, and FLAG_CANCEL_CURRENT
        // replaces it, so only one offline alarm is pending at a time.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (DebugFlags.debugAlarm) {
            Log.i("stat.EventReportAlarm", "The alarm is scheduled at " + date + ". wifi alarm: "
                    + wifiScheduled);
        }
        // RTC uses wall-clock time and does not wake the device, so delivery can wait until the
        // device is next awake.
        am.set(AlarmManager.RTC, date.getTime(), sender);
    }

    private void cancelAlarm() {
        Intent intent = new Intent();
        intent.setAction("com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE");
        // FLAG_NO_CREATE looks up the existing PendingIntent for the same action and request code
        // instead of making a new one.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Ranges are read for today, keyed by Calendar.DAY_OF_WEEK as a string (1 for Sunday to 7 for
     * Saturday), and checked in stored order. Example with "60:120,600:700" at minute 100:
     * nowBased returns 60-120, otherwise 600-700. Malformed text, such as a missing end, throws
     * and is caught, giving null like an empty entry.
     */
    private TimeRange loadWifiRange(int minuteOfDay, boolean nowBased) {
        try {
            String dayOfWeek = currentWeekDay();

            // Stored as "start:end,start:end,..." in minutes of day.
            String ranges = context.getSharedPreferences("o",
                    Context.MODE_PRIVATE).getString(dayOfWeek, null);
            if (ranges == null || ranges.trim().length() == 0) {
                return null;
            }
            for (String range : ranges.split(",")) {
                String[] pieces = range.split(":");
                int start = Integer.parseInt(pieces[0]);
                int end = Integer.parseInt(pieces[1]);

                // The range containing the time.
                if (nowBased && minuteOfDay >= start && minuteOfDay < end) {
                    return new TimeRange(this, start, end);
                }

                // First before.
                if (minuteOfDay < start) {
                    return new TimeRange(this, start, end);
                }
            }
        } catch (Exception e) {
            if (DebugFlags.debugError) {
                Log.e("stat.EventReportAlarm", "Failed to get the wifi prefered ranges.", e);
            }
        }
        return null;
    }

    private Date nextWifiTime(boolean nowBased) {
        int minute = currentMinuteOfDay();

        // The flag is set first and cleared only when no range is found.
        wifiScheduled = true;
        TimeRange range = loadWifiRange(minute, nowBased);
        if (range != null) {
            // The time is never before now: range 540-840 at minute 600 gives a random minute from
            // 600 to 839, today.
            return pickTimeOnDayFrom(0, minute, range);
        } else {
            wifiScheduled = false;
            return null;
        }
    }

    /**
     * Example at minute 600 with nowBased false and no skipped range: 60-360 and 540-840 fail
     * minute < start, so 1020-1320 gives a random time from 17:00 to 21:59.
     */
    private Date nextFallbackTime(boolean nowBased) {
        int minute = currentMinuteOfDay();
        rangeScheduled = true;
        SharedPreferences offlineStorage = context.getSharedPreferences("o",
                Context.MODE_PRIVATE);
        long lastSend = offlineStorage.getLong("l", 0);
        for (TimeRange time : timeRanges) {
            // minutesToDate builds times on today's date, so a range is skipped only when the last
            // send fell inside it today; a send from yesterday never matches.
            if (lastSend != 0) {
                if (lastSend >= minutesToDate(time.start).getTime()
                        && lastSend < minutesToDate(time.end).getTime()) {
                    // Last send is in the range, skip it.
                    continue;
                }
            }
            if (nowBased) {
                if (minute >= time.start && minute < time.end) {
                    return pickTimeOnDayFrom(0, minute, time);
                }
            }
            if (minute < time.start) {
                return pickTime(time);
            }
        }
        // Now it may be in the last range, pick the first range tomorrow.
        rangeScheduled = false;
        // Reached when every range is skipped or already past, for example at minute 1330; the
        // time is then between 1:00 and 5:59 tomorrow.
        return pickTimeOnDay(1, timeRanges[0]);
    }

    private Date minutesToDate(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Wifi ranges take priority over the fallback ranges. The result is never null because
     * nextFallbackTime always returns a date.
     */
    private Date nextSendTime(boolean nowBased) {
        Date date = nextWifiTime(nowBased);
        if (date == null) {
            date = nextFallbackTime(nowBased);
        }

        return date;
    }

    private Date pickTime(TimeRange range) {
        return pickTimeOnDayFrom(0, range.start, range);
    }

    private Date pickTimeOnDay(int daysAway, TimeRange range) {
        return pickTimeOnDayFrom(daysAway, range.start, range);
    }

    /**
     * Picks uniformly from max(from, start) up to end - 1, daysAway days from today. Seconds and
     * milliseconds keep their current values because only hour and minute are set.
     */
    private Date pickTimeOnDayFrom(int daysAway, int from, TimeRange range) {
        int minute = Math.max(from, range.start);
        int randomMinute = minute + (int) (Math.random() * (range.end - minute));

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysAway);
        calendar.set(Calendar.HOUR_OF_DAY, randomMinute / 60);
        calendar.set(Calendar.MINUTE, randomMinute % 60);

        return calendar.getTime();
    }

    private String currentWeekDay() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return String.valueOf(dayOfWeek);
    }

    /**
     * Get current minute pass to 0:00 a.m.
     * 
     * @return 1-1440
     */
    private int currentMinuteOfDay() {
        Calendar cnow = Calendar.getInstance();
        int minute = cnow.get(Calendar.MINUTE);
        // The +1 puts the value one ahead of the clock. At 9:00 it is 541, so the moment a range
        // opens counts as inside it rather than before it.
        return cnow.get(Calendar.HOUR_OF_DAY) * 60 + minute + 1;
    }
}
