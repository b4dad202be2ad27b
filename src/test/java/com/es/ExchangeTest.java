/*
 * Tests the app-exchange recommendation page against the local StandInServer: each test builds the
 * activity, waits until its lists fill from the server's answers, then clicks rows and checks the
 * activity started, the DownloadingService intent, or the report queries the server kept. The
 * server keeps every list and report query under a name, so lastQuery and waitForReport check what
 * the app actually sent rather than only what it drew. The first tab reads slot 40500 and the
 * second tab slot 40501. The tests use second-tab rows by position: 0 is the installed app, 1 the
 * direct download, 2 the detail dialog and 3 the nested list, so the order of the server data
 * matters.
 */
package com.es;

import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.item;
import static com.daldato.weather.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.standin.StandInServer;
import com.daldato.weather.R;
import com.daldato.weather.recommend.UmengRecommendActivity;
import com.es.common.DownloadingService;
import com.es.model.AppInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The recommendation page and the exchange library behind it, against the stand-in exchange server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /**
     * Shared by all tests of the class; because its kept queries are never cleared, list and
     * report queries from earlier tests stay in received.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pageListsFirstSlotAndLoadsNextPagesOnScroll() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // starts the first list request.
        UmengRecommendActivity activity = Robolectric.buildActivity(UmengRecommendActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.exchangeList1);
        // The first page brings 8 apps; the count leaves out the list's footer.
        waitForRows(list, 8);
        // Each row's item is the AppInfo parsed from the answer, checked both as data and as the
        // text drawn in the row.
        assertEquals("手电筒", ((AppInfo) list.getItemAtPosition(0)).title);
        assertEquals("手电筒", ((TextView) item(list, 0).findViewById(R.id.exchange_name)).getText().toString());
        assertEquals("40500", lastQuery("exchange.list").getString("slot_id"));

        // Reaching the end asks for the next page, which brings the list from 8 to 12 apps.
        scrollToEnd(list);
        waitForRows(list, 12);
        JSONObject next = lastQuery("exchange.list");
        // The follow-up query carries more=1 and the session id from the first answer; the
        // endpoint builds that id as sid plus a counter, a dash and the slot, hence the suffix
        // -40500.
        assertEquals("1", next.getString("more"));
        assertTrue(next.getString("sid").endsWith("-40500"));

        // the server has no third page: the footer turns into "back to top"
        scrollToEnd(list);
        // The footer is a view inside the list, so it is found through the list.
        final TextView footer = list.findViewById(R.id.exchange_more);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "回到顶部".equals(footer.getText().toString());
            }
        });
        ((View) footer.getParent()).performClick();
        // After the footer's parent is clicked and the queued work runs, the list is back at its
        // first row.
        idle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void secondTabShowsOtherSlot() throws Exception {
        UmengRecommendActivity activity = Robolectric.buildActivity(UmengRecommendActivity.class).setup().get();
        ListView list = openSecondTab(activity);
        // Switching tabs hides the first panel and shows the second one, each panel with its own
        // list.
        assertEquals(View.GONE, activity.findViewById(R.id.panel1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel2).getVisibility());
        assertEquals("便签", ((AppInfo) list.getItemAtPosition(0)).title);
        assertEquals("40501", lastQuery("exchange.list").getString("slot_id"));
    }

    @Test
    public void directDownloadRowStartsServiceAndApkArrives() throws Exception {
        ListView list = openSecondTab(Robolectric.buildActivity(UmengRecommendActivity.class).setup().get());
        // Row 1 is a direct-download app: the tap starts DownloadingService straight away, with no
        // dialog.
        item(list, 1).performClick();

        Intent service = downloadStarted();
        // The adUrl extra carries the address of the APK that the service downloads.
        assertEquals("http://exchange.example/apk/runner.apk", service.getStringExtra("adUrl"));
        // The service is built and started by hand with the recorded intent, because Robolectric
        // records startService without running it; 0 is the flags and 1 the start id.
        Robolectric.buildService(DownloadingService.class, service).create().startCommand(0, 1);

        final Intent[] installer = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes each activity it returns, so a match is kept in
                // installer[0] for the checks after the wait.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                    installer[0] = next;
                }
                return installer[0] != null;
            }
        });
        // The installer intent's data path is the downloaded file.
        byte[] apk = Files.readAllBytes(new File(installer[0].getData().getPath()).toPath());
        // The server answers 16 KB beginning with P, so the full length and the first byte show
        // that the whole body was saved.
        assertEquals(16 * 1024, apk.length);
        assertEquals('P', apk[0]);
        // the report handed on with the download arrives once the APK is there
        waitForReport("1", "2002");
    }

    @Test
    public void installedAppRowOpensIt() throws Exception {
        // The package is installed before the activity is built, so the list already sees it when
        // the rows are first drawn.
        install("com.example.installed.notes");
        UmengRecommendActivity activity = Robolectric.buildActivity(UmengRecommendActivity.class).setup().get();
        ListView list = openSecondTab(activity);
        View row = item(list, 0);
        // The action button of an installed app shows the open label instead of a download label.
        assertEquals("打开", ((TextView) row.findViewById(R.id.exchange_ad_action_btn)).getText().toString());
        row.performClick();

        // The tap launches the installed app through the data URI from the server's data for this
        // row.
        assertEquals("notes://main", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the app is reported with action_type 5 for promoter 2001.
        waitForReport("5", "2001");
    }

    @Test
    public void detailDialogDownloadReportsAndDownloads() throws Exception {
        ListView list = openSecondTab(Robolectric.buildActivity(UmengRecommendActivity.class).setup().get());
        item(list, 2).performClick();

        // Row 2 opens a detail dialog instead of downloading straight away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(" 名称:消消乐", ((TextView) dialog.findViewById(R.id.exchange_appname)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.exchange_size)).getText().toString().startsWith("大小:"));
        dialog.findViewById(R.id.exchange_ok).performClick();

        // The OK button sends a report and starts the download; the reportLog extra of the service
        // intent carries the same promoter as JSON.
        waitForReport("3", "2003");
        Intent service = downloadStarted();
        assertEquals("http://exchange.example/apk/match.apk", service.getStringExtra("adUrl"));
        assertEquals("2003", new JSONObject(service.getStringExtra("reportLog")).getString("promoters"));
    }

    @Test
    public void sdkRowOpensNestedListWithoutInstalledApps() throws Exception {
        install("com.example.installed.notes");
        ListView list = openSecondTab(Robolectric.buildActivity(UmengRecommendActivity.class).setup().get());
        // Row 3 opens a dialog that holds a nested list from slot 40502.
        item(list, 3).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView nested = dialog.findViewById(R.id.exchange_list);
        // Runs the main looper's delayed work for one second before the nested list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the server asks to filter: the installed app of the three is left out and reported
        waitForRows(nested, 2);
        assertEquals("40502", lastQuery("exchange.list").getString("slot_id"));
        assertEquals("象棋", ((AppInfo) nested.getItemAtPosition(0)).title);
        assertEquals("围棋", ((AppInfo) nested.getItemAtPosition(1)).title);
        // A null action type means the report must have no action_type key at all.
        waitForReport(null, "3003");
    }

    /**
     * Registers the package with the shadow package manager, so the app finds it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Switches to the second tab and waits for its 5 apps before returning the list.
     */
    private static ListView openSecondTab(UmengRecommendActivity activity) throws Exception {
        activity.findViewById(R.id.tab2).performClick();
        ListView list = activity.findViewById(R.id.exchangeList2);
        waitForRows(list, 5);
        return list;
    }

    /** The last start of DownloadingService (the app starts services of its own too). */
    private static Intent downloadStarted() {
        // Keeps the last matching intent, so with several download starts the most recent one is
        // returned.
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (DownloadingService.class.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static void scrollToEnd(ListView list) {
        // The last row is selected, then the registered OnScrollListener is called with
        // SCROLL_STATE_IDLE, as when a scroll ends at the bottom of the list.
        list.setSelection(list.getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits until the list shows that many apps (its footer aside). */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the first answer arrives; footers are left out, so 9
                // adapter rows with one footer count as 8 apps.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    private static JSONObject lastQuery(String name) throws Exception {
        List<String> all = server.received(name);
        // Uses the most recent query of that name; it throws when the server has received none
        // yet.
        return new JSONObject(all.get(all.size() - 1));
    }

    private static void waitForReport(final String actionType, final String promoters) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Checks every report kept so far, so a matching report received earlier in the
                // class also ends the wait.
                for (String report : server.received("exchange.report")) {
                    JSONObject json = new JSONObject(report);
                    if (promoters.equals(json.optString("promoters"))
                            && (actionType == null ? !json.has("action_type")
                                    : actionType.equals(json.optString("action_type")))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
