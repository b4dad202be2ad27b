package com.daldato.weather;

import static com.daldato.weather.TestRuns.giveDeviceLocation;
import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.runStartedServices;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.standin.StandInServer;
import com.daldato.weather.activity.MainActivity;
import com.daldato.weather.cache.WeatherContentManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (not a test): runs the launcher activity in Robolectric the way Android starts the app, with the
 * stand-in server on 127.0.0.1 behind the proxy setting and a device location (Hangzhou) for the location stand-in;
 * runs the services the app starts, waits until the main screen shows the current city's weather, prints the texts
 * it shows and writes a screenshot. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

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
    public void run() throws Exception {
        // Moves shadow uptime forward by its gap to wall time, so uptime reads about the current
        // wall-clock value; e.g. uptime 100 ms and wall time T gives an advance of T−100 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        // With lazy application loading on, this call is what creates the application, before the
        // location and services are set up.
        Application app = RuntimeEnvironment.getApplication();
        giveDeviceLocation(30.2741, 120.1551, "杭州市");
        // Robolectric only records startService calls, so services the application's start asked
        // for run here.
        runStartedServices();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deadline is 60 s of real time. Each pass runs newly requested services and advances
        // the main looper by 500 ms of shadow time. It also sleeps 100 ms for real so other
        // threads can progress.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !weatherShown()) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        // Runs whatever the last pass posted. If the loop ended by timeout instead, the heading
        // below says NOT shown.
        runStartedServices();
        idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== Main screen of " + app.getString(R.string.app_name) + " (city: "
                + WeatherContentManager.sCurrentCity + ", weather " + (weatherShown() ? "shown" : "NOT shown") + ")");
        for (String text : shownTexts(root)) {
            System.out.println("  " + text);
        }
        File png = new File("target/main-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        // Uses the decor view's laid-out size; createBitmap throws if width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screenshot: " + png);
    }

    /**
     * Reads only static state, so it needs no activity. It is true once a non-empty current city
     * exists and a positive last-update time is stored for it.
     */
    private static boolean weatherShown() {
        String city = WeatherContentManager.sCurrentCity;
        return city != null && city.length() > 0 && WeatherContentManager.getLastUpdateTime(
                RuntimeEnvironment.getApplication(), city) > 0;
    }

    /**
     * Walks depth-first, parent before children. It drops the whole subtree of a view that is not
     * shown or has no visible rectangle on screen, such as one lying fully outside its parent's
     * bounds.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
