/*
 * Robolectric tests of statistics uploads to a local server. They cover the start event and a
 * widget tap held as an offline event until Wi-Fi. They also cover a failed upload kept and
 * retried ten minutes later, a crash report from an uncaught exception, and the active-day event
 * when a network connects a day later. Each test counts the uploads already received under a name
 * and searches only later ones. After each test, the reporter's static state is cleared.
 */
package com.daldato.dxservice;

import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.daldato.dxservice.stat.EventCenter;
import com.daldato.standin.StandInServer;
import com.daldato.weather.R;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.widget.WeatherWidgetProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * Statistics: the app's events are stored by the statistics service and uploaded to the stand-in of stat.example.
 */
@RunWith(RobolectricTestRunner.class)
public class StatTest {

    private static StandInServer server;

    /** Real-time uploads of the tests before this one. */
    private static int startsSeen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void forgetService() throws Exception {
        // The service lives as long as the process; each test has an application of its own.
        StatReporter.stop();
        // setStatic writes these fields by name, so renaming them in StatReporter or EventCenter
        // breaks this reset.
        setStatic(StatReporter.class, "statService", null);
        setStatic(EventCenter.class, "reporter", null);
        setStatic(EventCenter.class, "started", Boolean.FALSE);
        // Records how many realtime uploads exist, so awaitStart in the next test skips them and
        // waits for that test's own start.
        startsSeen = server.received("stat.r").size();
    }

    @Test
    public void startAndWidgetTapReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String start = awaitStart();
        // The start upload is marked with tb r.
        assertTrue(start, start.contains("\"tb\":\"r\""));

        // A tap on the widget's date is counted as an offline event: it waits for Wi-Fi.
        Intent tap = new Intent(app, WeatherWidgetProvider.class)
                .addCategory(Intent.CATEGORY_ALTERNATIVE).setData(Uri.parse("custom:" + R.id.today_area));
        // onReceive is called directly with the alternative category and a custom: URI that names
        // the today area.
        new WeatherWidgetProvider().onReceive(app, tap);
        // Offline uploads are counted before Wi-Fi connects, so only an upload made after
        // connecting can match.
        int offline = server.received("stat.o").size();
        connect(ConnectivityManager.TYPE_WIFI);

        String tapUpload = awaitUpload("stat.o", offline, "\"k\":\"W\"");
        assertTrue(tapUpload, tapUpload.contains("\"tb\":\"o\""));
        // Afterwards a positive long must be stored under l in the o preferences.
        assertTrue(app.getSharedPreferences("o", Context.MODE_PRIVATE).getLong("l", 0) > 0);
    }

    @Test
    public void failedUploadKeepsTheEventAndRetries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitStart();
        int before = server.received("stat.r").size();
        SharedPreferences realtime = app.getSharedPreferences("r", Context.MODE_PRIVATE);

        // While the stat host fails, the count t in the r preferences must go from 0 to 1 and no
        // new realtime upload may arrive.
        server.setFailing("stat.example", true);
        try {
            StatReporter.reportStart(app);
            // Polls up to 200 × 50 ms = 10 s for the count to be written.
            for (int i = 0; i < 200 && realtime.getInt("t", 0) == 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(1, realtime.getInt("t", 0));
        } finally {
            server.setFailing("stat.example", false);
        }
        assertEquals(before, server.received("stat.r").size());

        // the retry is posted just after the count is written: ten minutes on, whenever it was posted
        for (int i = 0; i < 5 && !uploaded("stat.r", before, "\"k\":\"S\""); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
            Thread.sleep(1000);
        }
        awaitUpload("stat.r", before, "\"k\":\"S\"");
        assertEquals(0, realtime.getInt("t", -1));
    }

    @Test
    public void uncaughtExceptionIsReportedAsCrash() throws Exception {
        awaitStart();
        int before = server.received("stat.r").size();

        // An uncaught exception on a new thread; the crash upload must carry its class name and
        // its message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("测试崩溃");
            }
        });
        thread.start();
        thread.join();

        String crash = awaitUpload("stat.r", before, "\"k\":\"crash\"");
        assertTrue(crash, crash.contains("IllegalStateException") && crash.contains("测试崩溃"));
    }

    @Test
    public void activeDayIsReportedWhenTheNetworkConnectsADayLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitStart();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Waits up to 5 s for the start to write last_ative_time, then sets it 25 h back.
        for (int i = 0; i < 100 && !prefs.contains("last_ative_time"); i++) {
            Thread.sleep(50);
        }
        // 25 × 3600 × 1000 = 90,000,000 ms, which is more than a day.
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        prefs.edit().putLong("last_ative_time", dayAgo).commit();
        int before = server.received("stat.r").size();

        // A mobile connection is enough for the active-day event. The stored time must then move
        // past the value set above.
        connect(ConnectivityManager.TYPE_MOBILE);

        awaitUpload("stat.r", before, "\"k\":\"A\"");
        for (int i = 0; i < 100 && prefs.getLong("last_ative_time", 0) == dayAgo; i++) {
            Thread.sleep(50);
        }
        assertTrue(prefs.getLong("last_ative_time", 0) > dayAgo);
    }

    /** The app's start is counted and uploaded at once; waits for this test's start upload. */
    private static String awaitStart() throws Exception {
        return awaitUpload("stat.r", startsSeen, "\"k\":\"S\"");
    }

    /**
     * Only uploads from index skip onward are checked, so earlier tests' uploads never match.
     */
    private static boolean uploaded(String name, int skip, String text) {
        List<String> uploads = server.received(name);
        for (int k = skip; k < uploads.size(); k++) {
            if (uploads.get(k).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for an upload after the first {@code skip} ones that holds {@code text}. */
    private static String awaitUpload(String name, int skip, String text) throws Exception {
        // Polls up to 200 × 50 ms = 10 s. On timeout it fails with every body received under the
        // name.
        for (int i = 0; i < 200; i++) {
            List<String> uploads = server.received(name);
            for (int k = skip; k < uploads.size(); k++) {
                if (uploads.get(k).contains(text)) {
                    return uploads.get(k);
                }
            }
            Thread.sleep(50);
        }
        fail("no upload to " + name + " holding " + text + ": " + server.received(name));
        // fail() throws, so this return is never reached.
        return null;
    }

    private static void connect(int type) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Sets the active network and broadcasts the connectivity change carrying it, then idles
        // so receivers run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle();
    }
}
