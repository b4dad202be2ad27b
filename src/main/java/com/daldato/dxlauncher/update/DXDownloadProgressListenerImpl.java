/*
 * Shows update-download progress in a status-bar notification. The start and progress callbacks
 * compute a percentage and redraw an ongoing notification with id 1. The completion callback
 * cancels that notification and then installs the update, logs the failure, or posts an error
 * notification with id 2. All three callbacks go through showProgressNotification, which gets the
 * NotificationManager on first use and remembers the last percentage so completion can reuse it.
 * It also keeps UpdateChecker's downloading flag in step: it sets the flag on every redraw and
 * clears it on completion unless the result code is 2.
 */
package com.daldato.dxlauncher.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.daldato.appupdate.DownloadProgressListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.weather.R;
import com.daldato.weather.activity.MainActivity;
import com.daldato.weather.config.AppConfig;

public class DXDownloadProgressListenerImpl implements DownloadProgressListener {
    private NotificationManager notificationManager;
    private int lastProgress;

    @Override
    public void onDownloadStart(Context context, String fileName, long bytesSoFar,
                                 long totalBytes) {
        if (AppConfig.debugMode) {
            Log.v("DXDownloadProgressListenerImpl",
                    "onDownloadStart, bytesSoFar:" + bytesSoFar
                            + ", totalBytes:" + totalBytes);
        }
        // The percentage scales by 100 before integer division, e.g. 3,000,000 of 12,000,000 bytes
        // gives 25; a total of 0 or less shows 0%.
        showProgressNotification(context, (totalBytes > 0 ? ((int) (100 * bytesSoFar / totalBytes))
                : 0), false, false, 0);
    }

    @Override
    public void onUpdateProgress(Context context, long bytesSoFar,
                                 long totalBytes) {
        if (AppConfig.debugMode) {
            Log.v("DXDownloadProgressListenerImpl",
                    "onUpdateProgress, bytesSoFar:" + bytesSoFar
                            + ", totalBytes:" + totalBytes);
        }
        int progress = lastProgress;
        // Redraws only when both counts are positive, so a zero total neither divides by zero nor
        // resets the bar; otherwise lastProgress keeps its previous value.
        if (totalBytes > 0 && bytesSoFar > 0) {
            progress = (int) (100 * bytesSoFar / totalBytes);
            showProgressNotification(context, progress, false, false, 0);
        }
    }

    @Override
    public void onDownloadComplete(Context context,
                                   String updateFileName, boolean success, int retryAfter, String newUri,
                                   int result) {
        if (AppConfig.debugMode) {
            Log.v("DXDownloadProgressListenerImpl",
                    "onDownloadComplete, filename:" + updateFileName
                            + ",success:" + success + ", retryAfter:" + retryAfter
                            + ", newUri:" + newUri + ", result:" + result);
        }
        // Completion reuses the last shown percentage instead of recomputing it from byte counts.
        showProgressNotification(context, lastProgress, true, success, result);
        // Result code 2 leaves UpdateChecker's downloading flag set; any other code clears it.
        if (result != 2) {
            UpdateChecker.clearDownloading();
        }
    }

    private void showProgressNotification(Context context, int progress,
                                          boolean completed, boolean success, int result) {
        // Fetched on first use and kept for later calls, including showErrorNotification, which is
        // only reached after this assignment has run.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Stored before the completed branch, so every call updates the remembered percentage.
        lastProgress = progress;
        if (completed) {
            // Removes the ongoing progress notification (id 1) before the outcome is handled.
            notificationManager.cancel(1);
            if (result != 2) {
                UpdateChecker.clearDownloading();
            }
            // Outcome order: success installs the update; result 1 is only logged in debug mode;
            // any other failure posts a visible error notification.
            if (success) {
                UpdateManager.getInstance(context.getApplicationContext()).install(null);
            } else if (result == 1) {
                if (AppConfig.debugMode) {
                    Log.e("DXUpdateLauncher", "download error:result="
                            + result);
                }
            } else {
                showErrorNotification(context, result);
            }
            return;
        }
        // Marks a download as active on each progress redraw.
        UpdateChecker.isDownloading = true;

        String appName = context.getString(R.string.app_name);
        String label = context.getString(R.string.downloading_format, appName);
        // Tapping the progress notification opens DownloadProgressActivity in a new task.
        Intent intent = new Intent(context, DownloadProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with request code 0 makes every redraw reuse one PendingIntent and
        // refresh it instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView;
        Notification notification = new Notification();
        contentView = new RemoteViews(context.getPackageName(),
                R.layout.download_notification);
        contentView.setImageViewResource(R.id.ed_app_upgrade_icon,
                R.drawable.icon);
        contentView.setTextViewText(R.id.app_update, label);
        contentView.setTextViewText(R.id.notification_percent, progress + "%");
        contentView
                .setProgressBar(R.id.notification_progressbar, 100, progress, false);
        notification.icon = R.drawable.icon;
        notification.when = 0;
        // Ongoing, silent (no defaults, sound or vibration) and with when = 0, so repeated updates
        // replace the entry quietly.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.defaults = 0;
        notification.sound = null;
        notification.vibrate = null;
        notification.contentIntent = contentIntent;
        notification.tickerText = label;
        notification.contentView = contentView;
        // The fixed id 1 makes each call replace the previous progress notification instead of
        // adding another.
        notificationManager.notify(1, notification);
    }

    /**
     * Maps a download result code to a message and posts a dismissible failure notification with
     * id 2, separate from the progress id so cancel(1) does not remove it.
     */
    private void showErrorNotification(Context context, int result) {
        String label;
        // Codes 3, 7 and 9 share the network-error text, 4 and 5 the storage text, and 6 the
        // no-space text; any other code gets the generic message.
        switch (result) {
            case 7:
            case 3:
            case 9:
                label = context.getString(R.string.download_error_network);
                break;
            case 4:
            case 5:
                label = context.getString(R.string.download_error_storage);
                break;
            case 6:
                label = context.getString(R.string.download_error_no_space);
                break;
            default:
                label = context.getString(R.string.download_error_unknown);
                break;
        }
        if (AppConfig.debugMode) {
            Log.e("DXUpdateLauncher", "download error:result=" + result);
        }
        // Tapping the error notification opens MainActivity in a new task.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        String title = context.getString(R.string.download_failed);
        Notification errorNotification = new Notification(R.drawable.icon, title, 0);
        // AUTO_CANCEL removes the error notification once the user taps it.
        errorNotification.flags = Notification.FLAG_AUTO_CANCEL;
        errorNotification.setLatestEventInfo(context, title, label, contentIntent);

        // Uses the manager cached by showProgressNotification, the only caller of this method.
        notificationManager.notify(2, errorNotification);
    }
}
