/*
 * Runs at most one download at a time. onStartCommand builds a request from the intent extras and
 * starts a DownloadTask thread. That thread reports start, progress and completion back through
 * the on... methods, which forward them to every listener. Listeners come from onCreate and from
 * UpdateManager through the binder. Completion clears the task and stops the service.
 */
package com.daldato.appupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.daldato.dxlauncher.update.DXDownloadProgressListenerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载升级包的服务，一次只运行一个下载任务，完成后自行停止
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Copy-on-write, so the download thread iterates over a snapshot while other threads add or
     * remove listeners.
     */
    private final List<DownloadProgressListener> listeners = new CopyOnWriteArrayList<DownloadProgressListener>();
    private DownloadTask task;

    @Override
    public void onCreate() {
        super.onCreate();
        listeners.add(new DXDownloadProgressListenerImpl());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // A null intent (the system restarting the service) or a running task drops the
            // request, so a second start during a download is ignored, not queued.
            if (intent == null || task != null) {
                return START_NOT_STICKY;
            }
            DownloadRequest request = new DownloadRequest();
            request.name = intent.getStringExtra("name");
            request.url = intent.getStringExtra("url");
            request.fileName = intent.getStringExtra("file_name");
            request.relativePath = intent.getStringExtra("relative_path");
            request.packageName = getPackageName();
            // The external storage root is passed as the task's savePath.
            task = new DownloadTask(this, request, Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        new Thread(task, "DownloadTask").start();
        return START_NOT_STICKY;
    }

    void addListener(DownloadProgressListener listener) {
        // The contains check stops a listener from being notified twice when UpdateManager adds
        // its listeners again on each connection.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    synchronized boolean hasTask() {
        return task != null;
    }

    synchronized void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    void onDownloadStart(String fileName, long bytesSoFar, long totalBytes) {
        for (DownloadProgressListener listener : listeners) {
            listener.onDownloadStart(this, fileName, bytesSoFar, totalBytes);
        }
    }

    void onUpdateProgress(long bytesSoFar, long totalBytes) {
        for (DownloadProgressListener listener : listeners) {
            listener.onUpdateProgress(this, bytesSoFar, totalBytes);
        }
    }

    void onDownloadComplete(String fileName, boolean success, String uri, int result) {
        if (AppUpdateConfig.debug) Log.i(TAG, "download complete: " + fileName + ", success=" + success + ", result=" + result);
        for (DownloadProgressListener listener : listeners) {
            listener.onDownloadComplete(this, fileName, success, 0, uri, result);
        }
        synchronized (this) {
            // Clearing the task under the lock lets hasTask report false and lets the next start
            // command be accepted.
            task = null;
        }
        // Stops the started service once every listener has been given the result.
        stopSelf();
    }
}
