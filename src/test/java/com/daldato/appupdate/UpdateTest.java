/*
 * Robolectric tests of the app-update flow against a local server that is started once for the
 * class. They cover the start-time check with its notification and event report, the ask screen,
 * and the menu check with and without a server error. They also cover the APK download, with and
 * without a cancel, and the store routes. Before each test the check run by application start is
 * awaited. Helpers read the newest request the server received under a name, feed the download
 * service its start intent by hand, and set the installed version code.
 */
package com.daldato.appupdate;

import static com.daldato.weather.TestRuns.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.dxlauncher.update.DownloadAskActivity;
import com.daldato.dxlauncher.update.DownloadProgressActivity;
import com.daldato.dxlauncher.update.MarketDownloadAskActivity;
import com.daldato.dxlauncher.update.UpdateChecker;
import com.daldato.dxlauncher.update.UpdateConfigManager;
import com.daldato.standin.StandInServer;
import com.daldato.weather.R;
import com.daldato.weather.util.PrefsUtils;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The server is shared by all tests, so its received lists grow across them; last() reads only
     * the newest entry.
     */
    private static StandInServer server;
    private Application app;
    private NotificationManager notifications;
    private UpdateManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for the update check that the app start runs, and delivers its broadcast. */
    @Before
    public void awaitStartCheck() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UpdateChecker.setUpdateSuppressed(false);
        manager = UpdateManager.getInstance(app);
        // checkThread is set by the start-time check. The loop polls up to 500 × 20 ms = 10 s for
        // it, then join waits at most 10 s more.
        for (int i = 0; i < 500 && manager.checkThread == null; i++) {
            Thread.sleep(20);
        }
        manager.checkThread.join(10000);
        idle();
    }

    @Test
    public void startCheckNotifiesReportsAndOpensAskScreen() throws Exception {
        // The start check sent version code 40, and the new-update notification is expected under
        // id 3.
        assertTrue(last("update.check").contains("vc=40"));
        Notification notification = shadowOf(notifications).getNotification(3);
        assertNotNull(notification);
        // The event upload is asynchronous, so it is polled for. "nf" must appear in some received
        // event, and the newest event must carry the module tag.
        awaitReceived("events", "\"k\":\"nf\"");
        assertTrue(last("events").contains("mdu=appupdate"));

        // The notification's content intent is replayed to start the ask activity, which must show
        // the new version and the release note text.
        Intent ask = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<DownloadAskActivity> controller = Robolectric.buildActivity(DownloadAskActivity.class, ask).setup();
        TextView detail = controller.get().findViewById(R.id.app_update_detail);
        assertTrue(detail.getText().toString().contains("4.1"));
        assertTrue(detail.getText().toString().contains("新增空气质量指数"));
        // Ends the activity's lifecycle before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void startCheckOfSameVersionPostsNothing() throws Exception {
        // Clears earlier notifications and broadcasts, so the checks below see only this check's
        // output.
        notifications.cancelAll();
        shadowOf(app).clearBroadcastIntents();
        // 41 is the version in the served APK's file name, so the server has nothing newer than
        // the installed app.
        setInstalledVersion(41);
        manager.checkUpdate();
        manager.checkThread.join(10000);
        idle();
        assertTrue(last("update.check").contains("vc=41"));
        // No broadcast of any kind may carry the new-update action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(UpdateManager.ACTION_NEW_UPDATE.equals(intent.getAction()));
        }
        assertNull(shadowOf(notifications).getNotification(3));
        assertNull(manager.getUpdateInfo());
    }

    @Test
    public void autoAskOnceADayMenuAskAlways() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateChecker checker = new UpdateChecker(activity);
        // the start's notification handled this version today
        checker.showUpdateDialog(false);
        // false, the automatic path, starts nothing after the start's notification. true, the menu
        // path, opens the ask screen anyway.
        assertNull(shadowOf(activity).getNextStartedActivity());
        checker.showUpdateDialog(true);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadAskActivity.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void menuCheckShowsNoUpdate() throws Exception {
        setInstalledVersion(41);
        AlertDialog dialog = menuCheck();
        // With version 41 installed, the menu check ends in a dialog whose message is the
        // no-update string.
        assertEquals(app.getString(R.string.version_update_test), shadowOf(dialog).getMessage());
        dialog.dismiss();
    }

    @Test
    public void menuCheckWithServerDownShowsNetworkError() throws Exception {
        // Failing the update host turns the check into a network-error dialog. finally restores
        // the host so later tests reach it.
        server.setFailing("update.example", true);
        try {
            AlertDialog dialog = menuCheck();
            assertEquals(app.getString(R.string.broken_network), shadowOf(dialog).getTitle());
            assertEquals(app.getString(R.string.check_error), shadowOf(dialog).getMessage());
            dialog.dismiss();
            idle();
        } finally {
            server.setFailing("update.example", false);
        }
    }

    @Test
    public void downloadWritesApkReportsProgressAndInstalls() throws Exception {
        // The service is registered for binding before the start click, so the download it queues
        // can be run on it.
        DownloadService service = bindService();
        ActivityController<DownloadAskActivity> ask = Robolectric.buildActivity(DownloadAskActivity.class,
                new Intent(app, DownloadAskActivity.class).putExtra("activity_start_from_menu", true)).setup();
        ask.get().findViewById(R.id.notice_start_download).performClick();
        // The start click closes the ask screen, and the test opens the progress screen itself.
        assertTrue(ask.get().isFinishing());
        ask.pause().stop().destroy();
        idle();
        DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
        idle();

        // The APK must be as long as the served file, the progress bar must reach 100 and the
        // progress screen must finish. The install intent must open the APK with the
        // package-archive MIME type.
        runDownload(service);
        File apk = new File(Environment.getExternalStorageDirectory(), "daldato/update/com.daldato.weather-41.apk");
        assertEquals(server.dataFile("update.apk").length(), apk.length());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notification_progressbar)).getProgress());
        assertTrue(progress.isFinishing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The download notifications 1 and 2 are gone once the install starts.
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void cancelledDownloadEndsWithResultOne() throws Exception {
        DownloadService service = bindService();
        // A one-element array lets the anonymous listener write a result; -1 means
        // onDownloadComplete never ran.
        final int[] result = {-1};
        manager.addDownloadListener(new DownloadProgressListener() {
            public void onDownloadStart(Context context, String fileName, long soFar, long total) {
                // Cancels as soon as the download starts, so the run below ends early.
                manager.cancelDownload();
            }

            public void onUpdateProgress(Context context, long soFar, long total) {
            }

            public void onDownloadComplete(Context context, String fileName, boolean success, int retryAfter, String uri, int resultCode) {
                // A success stores 0 and a failure its result code. A cancel must give 1, leave no
                // APK, post no notification and start no install.
                result[0] = success ? 0 : resultCode;
            }
        });
        manager.startDownload();
        idle();
        runDownload(service);
        assertEquals(1, result[0]);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "daldato/update/com.daldato.weather-41.apk").exists());
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(notifications).getNotification(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storeRouteWithoutStoreNotifiesAgain() throws Exception {
        notifications.cancelAll();
        // Zeroes the stored last-handle time before the ask-later click, which must then post
        // notification 3 again without starting an activity.
        PrefsUtils.putLong("pref_last_handle_available_time", 0L);
        ActivityController<DownloadAskActivity> ask = Robolectric.buildActivity(DownloadAskActivity.class).setup();
        ask.get().findViewById(R.id.notice_ask_later).performClick();
        assertTrue(ask.get().isFinishing());
        assertNull(shadowOf(ask.get()).getNextStartedActivity());
        assertNotNull(shadowOf(notifications).getNotification(3));
        ask.pause().stop().destroy();
    }

    @Test
    public void configModeOpensChooserAndSmartUpdateFindsNoStore() throws Exception {
        app.sendBroadcast(new Intent("com.daldato.appupdate.intent.ASYNC_CONFIG"));
        idle();
        // The broadcast switches the config mode asynchronously, so isAsyncUpdateMode is polled
        // for up to 10 s. The config request must name the child module.
        for (int i = 0; i < 500 && !UpdateConfigManager.getInstance(app).isAsyncUpdateMode(); i++) {
            Thread.sleep(20);
        }
        assertTrue(UpdateConfigManager.getInstance(app).isAsyncUpdateMode());
        assertTrue(last("config").contains("child=91smartupdate"));

        ActivityController<DownloadAskActivity> ask = Robolectric.buildActivity(DownloadAskActivity.class).setup();
        ask.get().findViewById(R.id.notice_ask_later).performClick();
        // In this mode, ask-later starts the store chooser for a result, and its first option sets
        // result code 1.
        Intent chooserIntent = shadowOf(ask.get()).getNextStartedActivityForResult().intent;
        MarketDownloadAskActivity chooser = Robolectric.buildActivity(MarketDownloadAskActivity.class, chooserIntent).setup().get();
        ListView options = chooser.findViewById(R.id.option_list);
        shadowOf(options).performItemClick(0);
        assertEquals(1, shadowOf(chooser).getResultCode());

        // Feeding that result back to the ask screen ends in the invalid-store toast, since no
        // matching store is installed.
        shadowOf(ask.get()).receiveResult(chooserIntent, 1, null);
        idle();
        assertEquals(app.getString(R.string.download_invalid_app_store), ShadowToast.getTextOfLatestToast());
        ask.pause().stop().destroy();
    }

    private AlertDialog menuCheck() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one before the menu check runs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateChecker(activity).checkUpdate();
        manager.checkThread.join(10000);
        idle();
        // Returns the newest alert dialog, which the check's outcome has shown by the time idle()
        // returns.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The service as Android would create it for startDownload's startService and bindService. */
    private DownloadService bindService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        return service;
    }

    private void runDownload(DownloadService service) throws Exception {
        // the started services hold the app start's and the bound ones too
        Intent start = shadowOf(app).getNextStartedService();
        // The app's list of started services also holds starts from app startup and binding, so
        // entries are skipped until one carries the url extra.
        while (!start.hasExtra("url")) {
            start = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so onStartCommand is called
        // directly with start id 1.
        service.onStartCommand(start, 0, 1);
        // Polls up to 500 × 20 ms = 10 s for the service's task to end, then idles to deliver what
        // the task posted.
        for (int i = 0; i < 500 && service.hasTask(); i++) {
            Thread.sleep(20);
        }
        idle();
    }

    private void setInstalledVersion(int versionCode) {
        // Changes the version code that the package manager reports for this app; the check sends
        // that value as vc.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    private static String last(String name) {
        List<String> received = server.received(name);
        // Returns an empty string when nothing was received, so a contains check fails instead of
        // throwing.
        return received.isEmpty() ? "" : received.get(received.size() - 1);
    }

    private static void awaitReceived(String name, String part) throws InterruptedException {
        // Joins every received body under the name and polls up to 500 × 20 ms for the part. It
        // then asserts once more, so a timeout fails the test.
        for (int i = 0; i < 500 && !String.join("\n", server.received(name)).contains(part); i++) {
            Thread.sleep(20);
        }
        assertTrue(String.join("\n", server.received(name)).contains(part));
    }
}
