/*
 * One instance per application context drives self-update. checkUpdate and checkForUpdate start a
 * CheckThread that calls runCheck. runCheck fetches the server answer, caches it in updateInfo and
 * in preferences, and then either broadcasts NEW_UPDATE or calls the listener. startDownload,
 * install and getMarkets all read that cached info. Downloads run in DownloadService, reached
 * through a binding that does not create the service; its connection hands the service to
 * attachService, which adds the stored progress listeners again.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自升级：检查新版本、下载升级包、安装、应用商店和事件上报的入口（应用内单例）
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Broadcast action sent, limited to this package, when a background check finds an update.
     */
    static final String ACTION_NEW_UPDATE = "com.daldato.appupdate.intent.NEW_UPDATE";
    // 升级包保存在 <外部存储>/daldato/update/ 下
    static final String DOWNLOAD_PATH = "daldato/update";

    private static UpdateManager instance;

    final Context context;
    private final ReportConfig reportConfig = new ReportConfig();
    /**
     * The check thread writes this cached answer and callers read it, so every access holds this
     * object's lock.
     */
    private UpdateInfo updateInfo;
    /**
     * The most recently started check; cancelCheck reaches only this one.
     */
    CheckThread checkThread;
    private InstallListener installListener;
    private DownloadListener downloadListener;
    /**
     * Kept here so they can be added to each service instance that connects.
     */
    private final List<DownloadProgressListener> progressListeners = new CopyOnWriteArrayList<DownloadProgressListener>();
    private DownloadConnection connection;
    /**
     * Null until DownloadConnection reports a service, and null again after a disconnect.
     */
    private DownloadService service;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static synchronized UpdateManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A call with a different application context replaces the instance; the old instance's
        // listeners, cached info and binding are not carried over.
        if (instance == null || instance.context != appContext) {
            instance = new UpdateManager(appContext);
        }
        return instance;
    }

    /**
     * 后台检查更新，有新版本时发出NEW_UPDATE广播
     */
    public void checkUpdate() {
        // A null listener marks the background check, which only broadcasts and reports nothing on
        // failure.
        checkThread = new CheckThread(this, null);
        checkThread.start();
    }

    /**
     * 后台检查更新，结果交给listener
     */
    public boolean checkForUpdate(UpdateCheckListener listener) {
        checkThread = new CheckThread(this, listener);
        checkThread.start();
        // Returns true in every case; the result arrives later on the check thread.
        return true;
    }

    public void cancelCheck() {
        if (checkThread != null) {
            // Only sets a flag: the request in progress still finishes and still updates the cache
            // and preferences, but no result is delivered.
            checkThread.cancelled = true;
        }
    }

    void runCheck(CheckThread thread) {
        UpdateInfo info;
        try {
            info = fetchUpdateInfo();
        } catch (IOException | JSONException e) {
            if (AppUpdateConfig.debug) Log.w(TAG, "update check failed", e);
            if (!thread.cancelled && thread.listener != null) {
                thread.listener.onNetworkError();
            }
            return;
        }
        // Checked after the fetch, so a cancel during the request stops both the broadcast and the
        // listener call.
        if (thread.cancelled) {
            return;
        }
        if (thread.listener == null) {
            if (info != null) {
                sendNewUpdate(info);
            }
        } else if (info == null) {
            thread.listener.onCheckNoUpdate();
        } else {
            thread.listener.onUpdateAvailable(info.versionCode, info.versionName, info.description,
                    info.priority, info.extras);
        }
    }

    /**
     * 向升级服务器查询新版本，没有新版本时返回null；查到的结果保存下来
     */
    private UpdateInfo fetchUpdateInfo() throws IOException, JSONException {
        // The query carries the URL-encoded package name and the installed version code, e.g.
        // pkg=com.example.app&vc=12.
        String url = "http://update.example/check?pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                + "&vc=" + getInstalledVersionCode();
        DefaultHttpClient client = Utils.createClient(reportConfig);
        String response;
        try {
            HttpResponse resp = client.execute(new HttpGet(url));
            int status = resp.getStatusLine().getStatusCode();
            if (HttpStatus.isErrorStatus(status)) {
                // Error statuses become an IOException, so runCheck handles them like connection
                // failures.
                throw new IOException("update check failed, statuscode=" + status);
            }
            response = StreamUtil.readStream(StreamUtil.getResponseStream(resp.getEntity()));
        } finally {
            // Shut down in finally, so the connection is released even when execute or reading
            // throws.
            client.getConnectionManager().shutdown();
        }
        if (AppUpdateConfig.debug) Log.d(TAG, "update check response: " + response);
        JSONObject json = new JSONObject(response);
        // Only "update":1 yields info; any other or missing value means no update.
        UpdateInfo info = json.optInt("update") == 1 ? UpdateInfo.parse(json) : null;
        SharedPreferences.Editor editor = getPrefs().edit();
        if (info == null) {
            // The raw response is saved, not the parsed object, so getUpdateInfo can parse it
            // again after a restart; when there is no update the saved copy is removed.
            editor.remove("update_info");
        } else {
            editor.putString("update_info", response);
        }
        // commit writes synchronously on the check thread.
        editor.commit();
        synchronized (this) {
            updateInfo = info;
        }
        return info;
    }

    private void sendNewUpdate(UpdateInfo info) {
        Intent intent = new Intent(ACTION_NEW_UPDATE);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("new_vc", info.versionCode);
        intent.putExtra("new-vn", info.versionName);
        intent.putExtra("update-dspt", info.description);
        intent.putExtra("update-pri", info.priority);
        // The size is sent as a string, matching the extras entry in UpdateInfo.
        intent.putExtra("update-file-size", String.valueOf(info.apkSize));
        context.sendBroadcast(intent);
    }

    /**
     * 最近一次查到的新版本信息（重启后从保存的记录读取），没有时返回null
     */
    public synchronized UpdateInfo getUpdateInfo() {
        // Restores the saved response on demand; if it fails to parse, updateInfo stays null and
        // the next call tries again.
        if (updateInfo == null) {
            String saved = getPrefs().getString("update_info", null);
            if (saved != null) {
                try {
                    updateInfo = UpdateInfo.parse(new JSONObject(saved));
                } catch (JSONException e) {
                    if (AppUpdateConfig.debug) Log.w(TAG, "bad saved update info", e);
                }
            }
        }
        return updateInfo;
    }

    /**
     * 在DownloadService中下载新版本的升级包
     */
    public void startDownload() {
        UpdateInfo info = getUpdateInfo();
        // Nothing starts when no update is known or its version code is not above the installed
        // one, e.g. server 12 against installed 12.
        if (info == null || info.versionCode <= getInstalledVersionCode()) {
            if (downloadListener != null) {
                downloadListener.onNoNewVersion();
            }
            return;
        }
        // Bound before starting so that the connection, whose binding does not create the service,
        // is in place to pick it up and give it the progress listeners.
        bindDownloadService();
        Intent intent = new Intent(context, DownloadService.class);
        // The download name is the app label plus the version name, e.g. "Weather_2.1".
        intent.putExtra("name", context.getApplicationInfo().loadLabel(context.getPackageManager()) + "_" + info.versionName);
        intent.putExtra("url", info.apkUrl);
        // The same name getApkFile builds, so install looks for the file name passed here.
        intent.putExtra("file_name", getApkFileName(info));
        intent.putExtra("relative_path", DOWNLOAD_PATH);
        // DownloadService ignores this start while a download is already running.
        context.startService(intent);
        if (downloadListener != null) {
            // Reported as soon as the start is requested, not when bytes arrive.
            downloadListener.onDownloadStart();
        }
    }

    public void cancelDownload() {
        // Has no effect before the service connects.
        if (service != null) {
            service.cancel();
        }
    }

    public boolean hasDownloadTask() {
        // False until the service connects, even if a download is running.
        return service != null && service.hasTask();
    }

    public void setInstallListener(InstallListener listener) {
        installListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void addDownloadListener(DownloadProgressListener listener) {
        // Duplicates are ignored, so each listener is stored once.
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
        if (service != null) {
            service.addListener(listener);
        } else {
            // With no service yet, this binds instead, and attachService adds the stored listeners
            // once the service connects.
            bindDownloadService();
        }
    }

    public void removeDownloadListener(DownloadProgressListener listener) {
        progressListeners.remove(listener);
        // Also removed from a connected service, so it stops getting callbacks at once.
        if (service != null) {
            service.removeListener(listener);
        }
    }

    /**
     * 绑定下载服务（不自动创建），服务每次启动后连上并收到下载进度监听
     */
    private void bindDownloadService() {
        // Binds at most once per instance; later calls reuse the same connection.
        if (connection == null) {
            connection = new DownloadConnection(this);
            context.bindService(new Intent(context, DownloadService.class), connection, 0);
        }
    }

    /**
     * DownloadConnection calls this on the main thread. Null clears the service; a non-null
     * service gets every stored listener, and the duplicate check in addListener prevents double
     * registration.
     */
    void attachService(DownloadService downloadService) {
        service = downloadService;
        if (downloadService != null) {
            for (DownloadProgressListener listener : progressListeners) {
                downloadService.addListener(listener);
            }
        }
    }

    /**
     * 安装下载好的升级包，listener为空时使用setInstallListener设置的
     */
    public boolean install(InstallListener listener) {
        if (listener == null) {
            listener = installListener;
        }
        UpdateInfo info = getUpdateInfo();
        // The checks run in order: the file exists, the archive belongs to this package, the
        // version is newer. The first failure calls the matching callback and returns false.
        File apk = info == null ? null : getApkFile(info);
        if (apk == null || !apk.exists()) {
            if (listener != null) listener.onApkNotFound();
            return false;
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // getPackageArchiveInfo returns null for a file that cannot be read as an APK; a valid APK
        // of another package is rejected too.
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            if (listener != null) listener.onInvalidApk();
            return false;
        }
        // e.g. an archive at version 12 against an installed 12 is reported as too old.
        if (archive.versionCode <= getInstalledVersionCode()) {
            if (listener != null) listener.onVersionTooOld();
            return false;
        }
        if (listener != null) listener.onInstallStart();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because context is the application context, and a non-activity context must start
        // the activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // True means the installer was launched, not that installation finished.
        return true;
    }

    /**
     * 升级信息中列出的、已安装的应用商店
     */
    public List<MarketApp> getMarkets() {
        // Returns an empty list, never null, when no update info is known.
        List<MarketApp> markets = new ArrayList<MarketApp>();
        UpdateInfo info = getUpdateInfo();
        if (info == null) {
            return markets;
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : info.markets) {
            try {
                // Throws NameNotFoundException for a store that is not installed, and that store
                // is skipped.
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                MarketApp market = new MarketApp();
                // Each intent opens this app's details page, and setPackage sends it to that one
                // store.
                market.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                market.intent.setPackage(pkg);
                market.icon = pm.getApplicationIcon(appInfo);
                market.label = pm.getApplicationLabel(appInfo);
                markets.add(market);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return markets;
    }

    /**
     * 上报升级事件
     */
    public void recordStat(String event) {
        // Reports through EventReporter with this manager's timeout settings.
        EventReporter.getInstance(context, reportConfig).reportEvent(event);
    }

    private File getApkFile(UpdateInfo info) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // e.g. root "/storage/emulated/0" gives
        // "/storage/emulated/0/daldato/update/com.example.app-13.apk"; buildPath also creates the
        // directory.
        return new File(PathUtil.buildPath(root, DOWNLOAD_PATH) + getApkFileName(info));
    }

    private String getApkFileName(UpdateInfo info) {
        // Named by package and server version code, so each version gets its own file.
        return context.getPackageName() + "-" + info.versionCode + ".apk";
    }

    private int getInstalledVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails, so any positive server version counts as newer.
            return 0;
        }
    }

    private SharedPreferences getPrefs() {
        // Private file "appupdate", which holds the saved server response under "update_info".
        return context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
    }
}
