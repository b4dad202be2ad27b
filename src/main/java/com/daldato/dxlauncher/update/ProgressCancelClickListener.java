/*
 * Cancel button on the download progress screen that stops the download, removes notifications 2
 * and 1, clears UpdateChecker's downloading flag and closes the screen.
 */
package com.daldato.dxlauncher.update;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class ProgressCancelClickListener implements View.OnClickListener {
    private final DownloadProgressActivity activity;

    ProgressCancelClickListener(DownloadProgressActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.updateManager.cancelDownload();
        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager
                .cancel(2);
        notificationManager
                .cancel(1);
        // Clearing the flag lets later checks and update notifications run, since both skip while
        // it is set.
        UpdateChecker.isDownloading = false;
        activity.finish();
    }
}
