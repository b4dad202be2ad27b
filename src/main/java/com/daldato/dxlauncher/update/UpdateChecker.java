/*
 * Runs the update check: checkUpdate shows a progress dialog and calls UpdateManager, whose
 * callbacks post codes to an UpdateHandler that calls showUpdateDialog, handleNetworkError or
 * onNoUpdate on the handler's thread. Static flags for checking, downloading and error display are
 * shared by all instances and block re-entry. The latest update details live in static fields, so
 * the notification path and the ask screen read the same values. Automatic prompts are throttled
 * by priority against a time saved in preferences.
 */
package com.daldato.dxlauncher.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.InstallListener;
import com.daldato.appupdate.UpdateCheckListener;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.appupdate.UpdateManager;
import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.PrefsUtils;
import com.daldato.weather.util.SystemUtils;

import java.util.Date;
import java.util.Map;

/**
 * A class to check update
 */
public class UpdateChecker implements DownloadListener, UpdateCheckListener, InstallListener {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * The no-arg Handler binds to the looper of the thread that builds this checker; callbacks are
     * posted here so dialogs run on that thread.
     */
    private Handler handler = new UpdateHandler(this);
    /**
     * Checked in showUpdateDialog; while true, no ask screen is launched.
     */
    static boolean isAskPending = false;

    private AlertDialog errorDialog = null;
    private AlertDialog noAskDialog = null;

    /**
     * Set when an error alert opens and cleared by ErrorDismissListener; while true it blocks
     * another error alert, new checks and the ask screen.
     */
    static boolean isShowingErrorDialog = false;
    
    UpdateManager updateManager = null;

    /**
     * True from the start of checkForUpdate until a result, a network error or a back press;
     * isUpdating treats it as busy.
     */
    static boolean isCheckingUpdate = false;

    // is downloading apk
    static boolean isDownloading = false;

    private static boolean isUpdateSuppressed = false;

    /**
     * Latest update details, filled by setUpdateInfo from the check callback or the manager's
     * stored info; versionCode 0 means nothing has been loaded yet.
     */
    public static int priority;
    public static String versionName = "";
    public static String description = "";
    public static int versionCode = 0;
    public static String apkSize = "2.00M";

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        updateManager = UpdateManager.getInstance(activity.getApplicationContext());
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the result may be null;
     * callers must null-check before using it.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = null;
        try{
            dialog = new ProgressDialog(activity);
            dialog.setTitle(null);
            dialog.setMessage(activity.getString(R.string.checking_version));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new ProgressKeyListener(this));
            dialog.show();
        }catch(Exception e){

        }
        return dialog;
    }

    private void log(String msg){
        if (AppConfig.debugMode) {
            Log.e("DXUpdateLauncher", msg);
        }
    }

    /**
     * if there is no update available, dismiss progress dialog and show a
     * dialog in mainUi.
     */
    final void onNoUpdate() {
        // The flag is cleared unconditionally so a new check can start even when no dialog was
        // waiting.
        isCheckingUpdate = false;
        // A null dialog means no foreground check is waiting (it was never started here, was
        // closed by back, or failed to build), so no alert is shown.
        if(progressDialog != null){
            dismissProgressDialog();
            showNoAskAgainDialog();
        }
    }

    /**
     * if network of phone has some error, dismiss progress dialog and show a
     * error dialog information user.
     */
    final void handleNetworkError() {
        isCheckingUpdate = false;
        // An alert appears only if a foreground check was waiting or a download is running;
        // otherwise the error is silent.
        if (progressDialog != null || isDownloading()) {
            // Dismiss ProgressDialog, if startCheck from home or download
            // network error.
            dismissProgressDialog();
            // isDownloading() means check when downloading apk.
           showErrorDialog(this.activity.getString(R.string.check_error),
                       this.activity.getString(R.string.broken_network));
        }
    }
    
    /**
     * when dismiss progress dialog, release it's reference
     */
    final void dismissProgressDialog() {
        // Nulling the reference is what onNoUpdate and handleNetworkError test to decide whether a
        // user is still waiting.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 1. priority 2: always.
     * 
     * 2. priority 0: once a day, unless the user asked not to be asked again
     * for this version.
     * 
     * 3. priority 1: at least 6 hours between two checks.
     *      
     * @param context
     */
    private static boolean shouldCheckUpdate(Context context) {
        boolean should = true;
        if(priority == 2) {
            return should; // Must.
        } else if (priority == 0) { 
        	// An opt-out applies only to the exact versionCode now offered; a higher versionCode
        	// prompts again.
        	if (isNoAskAgain(context)
                    && UpdateChecker.versionCode == getNoAskAgainVersion(context)) {
                return false;

            }

        	try {
                // Compares day, month and year in the default time zone, so 23:50 followed by
                // 00:10 counts as a new day; a saved 0 (epoch) always differs.
                Date dateNow = new Date(System.currentTimeMillis());
                Date dateLast = new Date(getLastHandleAvailableTime(context));
                if (dateNow.getDate() != dateLast.getDate()
                        || dateNow.getMonth() != dateLast.getMonth()) {
                    return should;
                }

                if (dateNow.getYear() != dateLast.getYear()) {
                    return should;
                }
            } catch (Exception e) {
                return should;
            }
        } else if (priority == 1) {
            // With no saved time the stored 0 makes this difference huge, so the first check
            // passes; 6 * 3600 * 1000 = 21,600,000 ms fits in an int.
            long t = System.currentTimeMillis() - getLastHandleAvailableTime(context);
            if(t > 6 * 3600 * 1000 ) { // At least 6 hours
                return should;
            }
        }

        // Reached for priority 0 on the same day, priority 1 within six hours, and any priority
        // other than 0, 1 or 2.
        should = false;
        return should;
    }

    private static long getLastHandleAvailableTime(Context context) {
        // Written whenever an ask screen is launched or an update notification is posted; 0 means
        // never.
        return PrefsUtils.getLong("pref_last_handle_available_time", 0L);
    }

    private static void saveLastHandleAvailableTime(Context context) {
        PrefsUtils.putLong("pref_last_handle_available_time", System.currentTimeMillis());
    }

    public static boolean isUpdateSuppressed() {
        return isUpdateSuppressed;
    }

    public static void setUpdateSuppressed(boolean isSuppressed){
        isUpdateSuppressed = isSuppressed;
    }

    // this function will be called when you click the Update menu
    public void showUpdateDialog(boolean isClickMenu) {
        // isNewerVersionAvailable may load the manager's stored info first; nothing is shown
        // unless the offered versionCode is above the installed one.
        if (activity == null || activity.isFinishing() || !isNewerVersionAvailable()) {
            return;
        }

        dismissProgressDialog();

        // don't show ask dialog:
        // 1. is downloading
        // 2. ask dialog is pending
        // 3. error dialog is pending
        // 4. auto check, but today has handled update yet or has no ask again
        if (isDownloading()
                || isAskPending
                || isShowingErrorDialog
                || !(isClickMenu || shouldCheckUpdate(this.activity
                        .getApplicationContext()))) {
            return;
        }

        // Saving the time here starts the throttle window, even when a menu click forced the
        // prompt.
        saveLastHandleAvailableTime(this.activity);
        Intent intent = new Intent(this.activity, DownloadAskActivity.class);
        intent.putExtra("activity_start_from_menu", isClickMenu);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    private void showNoAskAgainDialog(){
        AskClickListener askClickListener = new AskClickListener(this);
     // show a dialog
        noAskDialog = SystemUtils.showAlertDialog(this.activity, activity.getString(R.string.no_update), activity.getString(R.string.version_update_test), activity.getString(R.string.ok), askClickListener);
    }

    private void showErrorDialog(String errorTip, String errorMsg){
        ErrorClickListener errorClickListener = new ErrorClickListener(this);
        // Only one error alert at a time: while the flag is set, further errors are dropped.
        if (!isShowingErrorDialog) { 

            // show a dialog
            errorDialog = SystemUtils.showAlertDialog(this.activity, errorMsg, errorTip, this.activity
                    .getString(R.string.ok), errorClickListener);
            errorDialog.setOnDismissListener(new ErrorDismissListener(this));
            isShowingErrorDialog = true;
        }
        
    }
    
    private static boolean isDownloading() {
        return isDownloading;
    }

    /**
     * checkUpdate refuses to start while this returns true.
     */
    private static boolean isUpdating() {
        if (AppConfig.debugMode) {
            Log.e("DXUpdateLauncher", "isUpdating isDownloading()="
                    + isDownloading() + ",sCheckingUpdate="
                    + isCheckingUpdate + ",sIsShowingDownloadErrorDialog="
                    + isShowingErrorDialog);
        }
        if(isDownloading() || isCheckingUpdate || isShowingErrorDialog) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isNoAskAgain(Context context) {
        return PrefsUtils.getBoolean("update_is_no_ask_again", false);
    }

    private static int getNoAskAgainVersion(Context context) {
        return PrefsUtils.getInt("update_no_ask_again_version",
                0);
    }

    /**
     * if new version code is less than old, return false, else return true
     * 
     * @return if there is newer version apk, return true, else return false
     */
    private boolean isNewerVersionAvailable() {
        // 0 means no details in this process yet, so the manager's stored info is tried; if that
        // is null too, the comparison is 0 against the installed code.
        if (UpdateChecker.versionCode == 0) {
            UpdateInfo info = updateManager.getUpdateInfo();
            if (info != null) {
                applyUpdateInfo(info);
            }
        }
        return UpdateChecker.versionCode > SystemUtils
                .getAppVersionCode(AppConfig.packageName);
    }

    private static void applyUpdateInfo(UpdateInfo info) {
        if(info == null) {
            return;
        }
        UpdateChecker.setUpdateInfo(info.versionCode, info.versionName,
                info.description, info.priority, formatApkSize(info.extras));
    }

    public UpdateInfo getUpdateInfo() {
        UpdateInfo info = updateManager.getUpdateInfo();
        applyUpdateInfo(info);
        return info;
    }

    public static void setUpdateInfo(int versionCode, String versionName,
            String description, int priority, String apkSize) {
        UpdateChecker.versionCode = versionCode;
        UpdateChecker.versionName = versionName;
        UpdateChecker.description = description;
        UpdateChecker.priority = priority;
        UpdateChecker.apkSize = apkSize;
    }

    /**
     * Show update as a notification
     * 
     * @param context
     */
    public static void showUpdateNotification(final Context context) {
        // Skipped while a download runs or when the priority throttle says it was handled
        // recently.
        if (isDownloading() || !shouldCheckUpdate(context.getApplicationContext())) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Resources res = context.getResources();

        String notifTitle = res.getString(
                R.string.new_version_available,
                res.getString(R.string.dxlauncher_name));


        // The text uses the static versionName and apkSize, so setUpdateInfo must run first or the
        // defaults "" and 2.00M appear.
        String notifContent = context.getString(R.string.new_download_detail, SystemUtils.getAppVersionName(AppConfig.packageName), versionName, apkSize);
 
        Notification notif = new Notification();
        notif.icon = R.drawable.notification_update_flag;
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        notif.when = 0L;
        notif.defaults = Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;
        notif.tickerText = notifTitle;

        Intent intent = new Intent(context, DownloadAskActivity.class);
        intent.putExtra("activity_start_from_notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        int requestCode = 0;
        PendingIntent pi = PendingIntent.getActivity(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pi == null) {
            if(AppConfig.debugMode) {
                Log.i("DXUpdateLauncher", "in updateNotification,pi=" + pi);
            }
            return;
        }

        // Id 3 means a later call replaces this notification instead of adding another.
        notif.setLatestEventInfo(context, notifTitle, notifContent, pi);
        notificationManager.notify(3, notif);
        // Only a posted notification counts as handled; the early returns above save no time.
        UpdateChecker.saveLastHandleAvailableTime(context);

        UpdateManager.getInstance(context).recordStat("nf");
    }

    @Override
    public void onNetworkError() {
        log( "Network error");
        // Removing any queued copy first collapses repeated callbacks into one pending message.
        handler.removeMessages(UpdateHandler.UPDATE_HANDLER_NETWORK_ERROR);
        handler.sendEmptyMessage(UpdateHandler.UPDATE_HANDLER_NETWORK_ERROR);
    }

    /**
     * 
     * @param updateCheckResult
     */
    @Override
    public void onUpdateAvailable(int versionCode, String versionName, String description, int priority, Map updateCheckResult) {
        String apkSize = formatApkSize(updateCheckResult);
    	log( "update available, new version code:" + versionCode  + ", new version name:" + versionName+ ", description:" + description + ", priority:" + priority + ",apkSize=" + apkSize);

        // The fields are set before posting, so showUpdateDialog sees this versionCode.
        setUpdateInfo(versionCode, versionName, description, priority, apkSize);

        handler.removeMessages(UpdateHandler.UPDATE_HANDLER_UPDATE_AVAILABLE);
        handler.sendEmptyMessage(UpdateHandler.UPDATE_HANDLER_UPDATE_AVAILABLE);
    }

    private static String formatApkSize(Map updateCheckResult){
        String apkSize = "2.00M";
    	try{
    		// Converts the byte string under update-file-size to MiB with two decimals in the
    		// default locale, e.g. "3145728" gives 3.00M; a null map, a missing key or non-numeric
    		// text keeps 2.00M.
    		apkSize =  String.format("%1.2fM", Integer.parseInt((String)updateCheckResult.get("update-file-size")) / (1024.0F * 1024.0F));
    	}catch(Exception e){
    	}
    	
    	return apkSize;
    }

    @Override
    public void onCheckNoUpdate() {
        log( "no update");
        handler.removeMessages(UpdateHandler.UPDATE_HANDLER_NO_UPDATE);
        handler.sendEmptyMessage(UpdateHandler.UPDATE_HANDLER_NO_UPDATE);
    }

    @Override
    public void onDownloadStart() {
        // Cleared only by clearDownloading or the progress screen's cancel button.
        isDownloading = true;
        log( "start to download");
    }

    @Override
    public void onNoNewVersion() {
        log( "no update available");
    }

    @Override
    public void onApkNotFound() {
        log( "apk not found");
    }

    @Override
    public void onInvalidApk() {
        log( "invalid apk");
    }

    @Override
    public void onVersionTooOld() {
        log( "version too old");
    }

    @Override
    public void onInstallStart() {
        log( "start to install");
    }

    /**
     * Registers a new checker as listener of the update manager.
     * 
     * @param context
     */
    public static void startUpdateCheck(final Activity context) {
        // The checker is not kept by the caller; only registerListener may hand it to the manager.
        new UpdateChecker(context).registerListener();
    }

    private void registerListener() {
        // With no download task the install listener is cleared; with one, this checker becomes
        // the download listener so onDownloadStart can set the flag.
        if (!updateManager.hasDownloadTask()) {
            updateManager.setInstallListener(null);
        }
        else {
            updateManager.setDownloadListener(this);
        }
    }

    public static void clearDownloading() {
        isDownloading = false;
    }

    public void checkUpdate() {
        log( "in startCheck:isDownloading="
                + isDownloading() + ",mActivity="
                + activity + ",isUpdating()="
                + isUpdating() + "");

        if (isUpdating()) {
            return;
        }

        // Without a connection, no dialog or request is created and the error alert is shown at
        // once.
        if (!SystemUtils.isNetworkConnected()) {
            isCheckingUpdate = false;
            showErrorDialog(this.activity.getString(R.string.check_error),
                    this.activity.getString(R.string.broken_network));
            return;
        }

        // The dialog is stored before the request so the posted result finds it and shows the
        // matching alert.
        progressDialog = createProgressDialog();
        try{
            isCheckingUpdate = true;
            updateManager.checkForUpdate(this);
        }catch(Exception e){
            isCheckingUpdate = false;
            if(AppConfig.debugMode){
                Log.e("DXUpdateLauncher", "Exception in startCheckBackground");
            }
            handleNetworkError();
        }
    }
}
