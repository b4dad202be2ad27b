/*
 * Full-screen view of an update download in progress. It registers with UpdateManager as a
 * download listener in onCreate and unregisters in onDestroy. Callbacks never touch views
 * directly: each one becomes a Message for ProgressHandler, with what 2 carrying a percentage in
 * arg1 and what 1 signalling completion. The hide and cancel buttons are wired to listeners that
 * receive this activity.
 */
package com.daldato.dxlauncher.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.appupdate.DownloadProgressListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;

public class DownloadProgressActivity extends Activity implements DownloadProgressListener {
    ProgressBar progressBar;
    private ProgressHandler handler;
    UpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress);
        handler = new ProgressHandler(this);
        updateManager = UpdateManager.getInstance(getApplicationContext());

        String appName = getString(R.string.app_name);
        String label = getString(R.string.downloading_format, appName);
        TextView progressExplain = (TextView) findViewById(R.id.app_update);
        progressExplain.setText(R.string.downloading_heading);
        TextView detail = (TextView) findViewById(R.id.app_update_detail);
        detail.setText(label);

        progressBar = (ProgressBar) findViewById(R.id.notification_progressbar);
        // A maximum of 100 matches the whole-number percentages that postProgress sends.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The layout's two buttons are reused with new labels: one hides this screen and the other
        // cancels the download.
        Button btn = (Button) findViewById(R.id.notice_ask_later);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.download_hide);
        btn.setOnClickListener(new ProgressCloseClickListener(this));
        btn = (Button) findViewById(R.id.notice_start_download);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.download_cancel);
        btn.setOnClickListener(new ProgressCancelClickListener(this));
        // Registered last, after the views and handler exist, so the first callback can already be
        // delivered.
        updateManager.addDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops callbacks into a destroyed activity; the completion path may
        // already have removed the listener.
        updateManager.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(Context context, String filename,
                                long bytesSoFar, long totalBytes) {
        if (AppConfig.debugMode) {
            Log.d("DownloadActivity",
                    "downloading is started, filename: " + filename + ", bytes received: " + bytesSoFar + ", total received: " + totalBytes);
        }
        // Integer percentage, e.g. 512 of 2048 bytes gives 25; a total of 0 or less yields 0.
        int progress = totalBytes > 0 ? (int) (100 * bytesSoFar / totalBytes) : 0;
        postProgress(progress);
    }

    @Override
    public void onUpdateProgress(Context context, long bytesSoFar, long totalBytes) {
        if (AppConfig.debugMode) {
            Log.d("DownloadActivity", "downloading progress updated, bytes received: " + bytesSoFar + ", totalBytes: " + totalBytes);
        }
        // Unlike the notification listener, a zero total here still posts 0%, so the bar can drop
        // back.
        int progress = totalBytes > 0 ? (int) (100 * bytesSoFar / totalBytes) : 0;
        postProgress(progress);
    }

    @Override
    public void onDownloadComplete(Context context, String filename, boolean success, int retryAfter, String newUrl, int result) {
        if (AppConfig.debugMode) {
            Log.i("DownloadActivity", "downloading completed, success: "
                    + success + ", filename: " + filename
                    + ", retryAfter: " + retryAfter
                    + ", newUri: " + newUrl + ", result: " + result);
        }
        // Result 2 is not treated as final and the screen keeps listening; any other result
        // signals completion and unregisters.
        if (result != 2) {
            handler.sendEmptyMessage(1);
            updateManager.removeDownloadListener(this);
        }
    }

    private void postProgress(int progress) {
        // What 2 means progress with the percentage in arg1; what 1, sent on completion, carries
        // no data.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }
}
