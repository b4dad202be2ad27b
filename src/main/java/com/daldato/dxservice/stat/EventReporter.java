/*
 * Uploads stored event records in batches from two tables keyed "r" and "o". Each table has its
 * own preferences file, which holds a failure counter "t" and a value "pk" that is passed to the
 * uploader. The handle methods reset a counter and hand a prebuilt Runnable to TaskScheduler. Each
 * send reads one batch, uploads it, and either deletes it or increments the counter and
 * reschedules after 600000 ms. Offline sends are also throttled by an in-memory time of the last
 * success, while start and shutdown only delegate to the alarm.
 */
package com.daldato.dxservice.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldato.dxservice.config.DebugFlags;
import com.daldato.dxservice.config.TaskScheduler;

/**
 * 负责告警的上传.
 */
final class EventReporter {

    private static final String TAG = "stat.EventReporter";

    private final Context context;

    /**
     * Package-private and owned here; it caches one table per key, so repeated sends reuse the
     * same "r" and "o" table instances.
     */
    final EventStorage storage;

    private final EventUploader uploader;

    private final EventReportAlarm scheduler;

    /**
     * Field initializers, including the three task Runnables, run before this body, so the
     * uploader and alarm receive a reporter whose tasks already exist.
     */
    public EventReporter(Context context) {
        this.context = context;
        this.storage = new EventStorage(this.context);
        this.uploader = new EventUploader(this, this.context);
        this.scheduler = new EventReportAlarm(this, this.context);
    }

    /**
     * 启动事件上传
     */
    public void start() {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "Start!");
        }
        scheduler.start();
    }

    /**
     * 停止事件上传
     */
    public void shutdown() {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "Shutdown!");
        }
        scheduler.stop();
    }

    public void handleSendOffline(int from) {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "HandleSendOffline begin!");
        }
        // Resetting "t" to 0 before queuing restarts the retry budget, so a chain that had stopped
        // rescheduling can try again.
        SharedPreferences settings = context.getSharedPreferences("o", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("t", 0);
        editor.commit();
        // Zero picks the Wi-Fi task; every other value picks the any-network task.
        if (from == 0) {
            TaskScheduler.execute(offlineSendOnWifiTask);
        } else {
            TaskScheduler.execute(offlineSendOnAnyNetworkTask);
        }
    }

    public void handleSendRealtime() {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "HandleSendRealtime begin!");
        }
        SharedPreferences settings = context.getSharedPreferences("r", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("t", 0);
        editor.commit();
        TaskScheduler.execute(realtimeSendTask);
    }

    // =========================================================================
    // Send records
    // =========================================================================

    private final Runnable realtimeSendTask = new RealtimeSendTask(this);
    
    private final Runnable offlineSendOnWifiTask = new OfflineSendOnWifiTask(this);
    
    private final Runnable offlineSendOnAnyNetworkTask = new OfflineSendOnAnyNetworkTask(this);

    /**
     * Null until the first successful offline upload by this object; it is not loaded from
     * preferences, so a new instance sends without throttling.
     */
    private Long lastOfflineSendTime = null;

    final void sendRealtimeDb() {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "SendRealtimeDb...");
        }
        // Without a network nothing is read, the counter is untouched and no retry is scheduled.
        if (DebugFlags.isNetworkAvailable(context)) {
            EventTable table = storage.getTable("r");
            if (table.isEmpty()) {
                if (DebugFlags.LOG_INFO) {
                    Log.i(TAG, "The database is empty!");
                }
            } else {
                SharedPreferences settings = context.getSharedPreferences("r", Context.MODE_PRIVATE);
                int sendTimes = settings.getInt("t", 0);
                if (DebugFlags.LOG_INFO) {
                    Log.i(TAG, "SendRealtimeDb:sendTimes=" + sendTimes);
                }
                table.open();
                try {
                    EventBatch batch = table.readBatch(1000);
                    if (batch != null) {
                        String packageName = settings.getString("pk", null);
                        boolean upload_ret = uploader.upload(packageName, batch.getData());
                        SharedPreferences.Editor editor = settings.edit();
                        // Counter trace: starting at 0, the first two failures store 1 and 2 and
                        // reschedule. The third failure stores 3, fails the sendTimes < 3 test and
                        // stops rescheduling until a handle method resets the counter.
                        editor.putInt("t", upload_ret ? 0 : ++sendTimes);
                        editor.commit();
                        if (upload_ret) {
                            // The batch is deleted only after a successful upload, so a failure
                            // leaves its records in place for the next attempt.
                            table.deleteBatch(batch.getLastId());
                        } else {
                            if (sendTimes < 3) {
                                // retry in 10 minutes
                                TaskScheduler.schedule(realtimeSendTask, 600000L);
                            }
                        }
                    }
                } finally {
                    // Closing in finally releases the table even when upload or delete throws.
                    table.close();
                }
            }
        } else {
            if (DebugFlags.LOG_INFO) {
                Log.i(TAG, "Network is unavilable!");
            }
        }
    }

    final void sendOfflineDb(int from) {
        if (DebugFlags.LOG_DEBUG) {
            Log.d(TAG, "SendOfflineDb...");
        }

        // Ensure the interval
        long now = System.currentTimeMillis();
        // A null time yields -1, which skips the throttle; a clock moved backwards also gives a
        // negative interval and skips it.
        long interval = (lastOfflineSendTime == null) ? -1 : now - lastOfflineSendTime;
        // Example: with a configured interval of 3600000 ms and a last success 1800000 ms ago,
        // 1800000 < 3600000, so the method returns without scheduling anything.
        if (interval >= 0 && interval < ReportConfig.getOfflineSendInterval(context)) {
            if (DebugFlags.LOG_INFO) {
                Log.i(TAG, "SendOfflineDb too frequently, will be sent next time in 10min!");
            }
            return;
        }

        // Send Offline Db
        if ((from == 0 && DebugFlags.isWifiAvailable(context)) || (from == 1 && DebugFlags.isNetworkAvailable(context))) {
            // Only from values 0 and 1 reach here, each after its matching connectivity check; any
            // other value is logged as unavailable.
            EventTable table = storage.getTable("o");
            if (table.isEmpty()) {
                if (DebugFlags.LOG_INFO) {
                    Log.i(TAG, "The database is empty");
                }
            } else {
                SharedPreferences settings = context.getSharedPreferences("o", Context.MODE_PRIVATE);
                int sendTimes = settings.getInt("t", 0);
                if (DebugFlags.LOG_INFO) {
                    Log.i(TAG, "SendOfflineDb:sendTimes=" + sendTimes);
                }
                table.open();
                try {
                    EventBatch batch = table.readBatch(1000);
                    // Returning inside try still runs the finally block, so the table is closed.
                    if (batch == null) {
                        return;
                    }
                    String packageName = settings.getString("pk", null);
                    boolean upload_ret = uploader.upload(packageName, batch.getData());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("t", upload_ret ? 0 : ++sendTimes);
                    editor.commit();
                    if (upload_ret) {
                        table.deleteBatch(batch.getLastId());
                        // Only a successful upload advances the throttle time, so failures do not
                        // delay the next offline attempt; the time is also stored under "l".
                        lastOfflineSendTime = now;
                        settings.edit().putLong("l", now).commit();
                    } else {
                        // A retry goes back to the task that matches from, which keeps the Wi-Fi
                        // or any-network condition.
                        if (sendTimes < 3) {
                            // retry in 10 minutes
                            if (from == 0) {
                                TaskScheduler.schedule(offlineSendOnWifiTask, 600000L);
                            } else {
                                TaskScheduler.schedule(offlineSendOnAnyNetworkTask, 600000L);
                            }
                        }
                    }
                } finally {
                    table.close();
                }
            }
        } else {
            if (DebugFlags.LOG_INFO) {
                Log.i(TAG, "Target network " + from + " is inavilable");
            }
        }
    }

}
