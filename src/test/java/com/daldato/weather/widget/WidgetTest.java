/*
 * Tests the weather app's widgets under Robolectric: each test creates a widget through the shadow
 * AppWidgetManager, then clicks it or sends a broadcast, waits with the TestRuns helpers for the
 * background work to finish, and reads the widget's current View back. Weather comes from one
 * StandInServer started for the whole class, which the JVM proxy settings route the app's HTTP
 * requests to. newProcess resets the static fields of the provider, the DX client service and
 * WeatherContentManager before each test, so no test sees cache or retry state that another left
 * behind. located and locateAndFetch put the city state in place, and locateAndFetch also fills
 * the weather cache, so expected texts are read from the same cache the widget draws from rather
 * than written into the test.
 */
package com.daldato.weather.widget;

import static com.daldato.weather.TestRuns.drawable;
import static com.daldato.weather.TestRuns.idle;
import static com.daldato.weather.TestRuns.image;
import static com.daldato.weather.TestRuns.runStartedServices;
import static com.daldato.weather.TestRuns.setStatic;
import static com.daldato.weather.TestRuns.text;
import static com.daldato.weather.TestRuns.toastText;
import static com.daldato.weather.TestRuns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;

import com.daldato.dxhome.DXHomeWidgetHost;
import com.daldato.standin.StandInServer;
import com.daldato.weather.R;
import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.activity.MainActivity;
import com.daldato.weather.cache.UpdateCallback;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.dxwidget.DXWidgetClientService;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.WeatherUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The home-screen widget, the DX launcher widget (through the launcher stand-in) and the background refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The city every test locates and looks up in the weather cache; locateAndFetch fails with its
     * message if the server's data gives no weather for it.
     */
    private static final String CITY = "北京";
    private static final String DX_HOME = "com.daldato.dxhome";
    /**
     * The key that the DX host stores the launcher widget's views under; host.getViews and
     * host.draw are both read with it, so the wait in the launcher test only ends once views
     * arrive for exactly this package and class name.
     */
    private static final ComponentName DX_COMPONENT = new ComponentName("com.daldato.weather",
            "com.daldato.launcher2.dxwidget.DXWidgetProvider");

    /**
     * One server for all tests of the class, because start binds a port and sets JVM-wide proxy
     * properties.
     */
    private static StandInServer server;

    private Application app;
    private ShadowAppWidgetManager widgets;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Also clears the proxy properties, so test classes that run later do not send requests to
        // a stopped port.
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // createWidget makes a widget of the given provider and layout and returns its id;
        // getViewFor(id) gives the View that widget shows at that moment, so every assertion
        // rereads it after an update.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Statics outlive the application between tests; a new process starts without them
        setStatic(WeatherWidgetProvider.class, "receiverRegistered", false);
        setStatic(DXWidgetClientService.class, "instance", null);
        // An empty cache makes the first draw show the unknown-temperature text, which
        // refreshTapFetchesAndRedraws and refreshTapWithFailingServerKeepsUnknownWeather both
        // check before anything else happens.
        WeatherContentManager.sWeatherCache.clear();
        WeatherContentManager.sRetryMinutes = -1;
        WeatherContentManager.sRetrying = false;
    }

    @Test
    public void addedHomeWidgetDrawsCachedWeatherAndClock() throws Exception {
        // The cache is filled before the widget exists, so the widget's very first draw already
        // has weather.
        WeatherInfo info = locateAndFetch();
        // now supplies the expected weekday and minute digits for the date and clock checks below.
        Time now = new Time();
        now.setToNow();

        View view = widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout));

        assertEquals(info.cityName, text(view, R.id.location));
        // The home widget joins min and max with "/", as in 3°/12°; the DX layout uses "~"
        // instead.
        assertEquals(info.tMin + "°/" + info.tMax + "°", text(view, R.id.weather_temperature));
        assertEquals(WeatherUtils.getWeatherBwId(app, info.weatherId), image(view, R.id.weather_icon));
        // The last-update line is hidden once weather is cached, while the failing-refresh test
        // expects it to show the loading text.
        assertEquals(View.GONE, view.findViewById(R.id.last_update_time_text).getVisibility());
        // Month and day in the date pattern, then the weekday name taken from R.array.week at
        // Time.weekDay, where Sunday is 0; on a Wednesday weekDay is 3, so the fourth entry is
        // used.
        assertEquals(new SimpleDateFormat("MM月dd日/").format(new Date())
                + app.getResources().getStringArray(R.array.week)[now.weekDay], text(view, R.id.date_year));
        // R.id.date_weekday is expected to hold the lunar date that CalendarInfo computes for
        // today.
        assertEquals(new CalendarInfo(app, new Date()).getLunarDate(), text(view, R.id.date_weekday));
        // The clock is drawn as one image per digit: at minute 47 the units image is
        // weather_clock_time7 and the tens image is weather_clock_time4.
        assertEquals(digit(now.minute % 10), image(view, R.id.clock_min_units));
        assertEquals(digit(now.minute / 10), image(view, R.id.clock_min_tens));
    }

    /**
     * Runs with no location and no cached weather, so the city-area tap must work even when
     * nothing has been fetched yet.
     */
    @Test
    public void cityAreaTapOpensChangeCityFromWidget() throws Exception {
        View view = widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout));

        // The tap fires the widget's click intent; the started activity is read only after idle()
        // has let the queued work run.
        view.findViewById(R.id.city_area).performClick();
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeCityActivity.class.getName(), started.getComponent().getClassName());
        // The default of false makes the test fail both when the extra is missing and when it is
        // false.
        assertTrue(started.getBooleanExtra("fromWidget", false));
    }

    @Test
    public void refreshTapFetchesAndRedraws() throws Exception {
        // The city is known but nothing is fetched, so the widget starts with the
        // unknown-temperature text that the assertion below checks.
        located();
        final int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        assertEquals(app.getString(R.string.weather_temperature_unknown),
                text(widgets.getViewFor(id), R.id.weather_temperature));

        // The first toast the tap shows is the in-progress refresh text; the success hint only
        // replaces it once the fetch has finished.
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        idle();
        assertEquals(app.getString(R.string.weather_refresh), toastText());

        // Polls until the latest toast is the success hint, which marks the end of the fetch; only
        // after that is the cache read for the expected values.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.weather_refresh_success_hint).equals(toastText());
            }
        });
        // The expectations are read from the cache after the fetch, so they follow whatever the
        // server's data contains.
        WeatherInfo info = WeatherContentManager.getCachedWeather(CITY);
        assertEquals(info.tMin + "°/" + info.tMax + "°", text(widgets.getViewFor(id), R.id.weather_temperature));
        assertEquals(info.cityName, text(widgets.getViewFor(id), R.id.location));
    }

    /**
     * With the weather host failing, a refresh must end in the no-network hint and leave the
     * widget as it was before the tap.
     */
    @Test
    public void refreshTapWithFailingServerKeepsUnknownWeather() throws Exception {
        located();
        final int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        // Every request to the weather host now gets status 500; the finally block turns this off
        // again even when waitFor throws, because the server is shared by the later tests of the
        // class.
        server.setFailing("weather-api.example", true);
        try {
            // This test taps R.id.refresh_area instead of the refresh button used in the test
            // above.
            widgets.getViewFor(id).findViewById(R.id.refresh_area).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app.getString(R.string.weather_refresh_no_network_hint).equals(toastText());
                }
            });
        } finally {
            server.setFailing("weather-api.example", false);
        }
        // No weather reached the cache, so the temperature keeps the unknown text and the
        // last-update line keeps showing the loading text.
        assertEquals(app.getString(R.string.weather_temperature_unknown),
                text(widgets.getViewFor(id), R.id.weather_temperature));
        assertEquals(app.getString(R.string.loading), text(widgets.getViewFor(id), R.id.last_update_time_text));
    }

    /**
     * Checks that a redraw happens on ACTION_TIME_TICK, through the receiver that
     * AutoUpdateService registers once runStartedServices has run it.
     */
    @Test
    public void timeTickRedrawsClock() throws Exception {
        int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        runStartedServices(); // AutoUpdateService registers the clock receiver
        Time now = new Time();
        now.setToNow();
        assertEquals(digit(now.minute % 10), image(widgets.getViewFor(id), R.id.clock_min_units));

        // Idles the main looper for the seconds left in the current minute, for example 15 at
        // second 45, so the tick is handled in the next minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60 - now.second));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        // The units digit moves on by one, wrapping at ten: at minute 59 the expected image is
        // weather_clock_time0.
        assertEquals(digit((now.minute + 1) % 10), image(widgets.getViewFor(id), R.id.clock_min_units));
    }

    /**
     * The widget and services exist before any city is set, so only the broadcast below can start
     * the fetch for the located city.
     */
    @Test
    public void hasLocationBroadcastFetchesLocatedCity() throws Exception {
        final int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
        runStartedServices();
        located(); // what WeatherApplication.onCityLocated keeps before it broadcasts

        // The city travels in the city_cn extra of the broadcast.
        app.sendBroadcast(new Intent("com.daldato.weather.HAS_LOCATION_ACTION").putExtra("city_cn", CITY));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits both for the cache entry and for a GOT_WEATHER broadcast, so the widget
                // has been told to redraw before its location text is checked.
                return WeatherContentManager.getCachedWeather(CITY) != null && gotWeather();
            }
        });
        assertEquals(WeatherContentManager.getCachedWeather(CITY).cityName,
                text(widgets.getViewFor(id), R.id.location));
    }

    @Test
    public void launcherWidgetIsDrawnByStandInAndTapsGoThroughClickReceiver() throws Exception {
        // bindService calls for the widget-service action with the DX_HOME package are connected
        // to this host, which stores the views the app sends to it.
        final DXHomeWidgetHost host = new DXHomeWidgetHost(DX_HOME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.daldato.launcher2.dxwidget.IDXWidgetService").setPackage(DX_HOME),
                new ComponentName(DX_HOME, DX_HOME + ".WidgetService"), host);
        WeatherInfo info = locateAndFetch();

        // Asks the app to update the launcher widget for the host package named in host_home_pkg.
        app.sendBroadcast(new Intent("android.dxwidget.action.DXAPPWIDGET_UPDATE").putExtra("host_home_pkg", DX_HOME));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Inside the poll because the update starts the app's client service, and
                // Robolectric only runs started services when the test runs them.
                runStartedServices();
                return host.getViews(DX_COMPONENT) != null;
            }
        });

        // The launcher widget uses the widget_ics layout, not the home widget's widget_layout.
        assertEquals(R.layout.widget_ics, host.getViews(DX_COMPONENT).getLayoutId());
        View view = host.draw(app, DX_COMPONENT);
        assertEquals(info.cityName, text(view, R.id.location));
        // Here min and max are joined with "~", as in 3°~12°.
        assertEquals(info.tMin + "°~" + info.tMax + "°", text(view, R.id.weather_temperature));
        Time now = new Time();
        now.setToNow();
        assertEquals(digit(now.minute % 10), image(view, R.id.clock_min_units));
        assertEquals(digit(now.minute / 10), image(view, R.id.clock_min_tens));

        // A tap on the date goes through the app's click handling and must start MainActivity.
        view.findViewById(R.id.date_year).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 keeps an intent without the current extra from passing as 0.
        assertEquals(0, started.getIntExtra("current", -1));
    }

    // The state WeatherApplication.onCityLocated leaves for the located city
    private void located() {
        WeatherUtils.setHasLocation(app, true);
        WeatherUtils.setCurrentCity(CITY);
        WeatherContentManager.sHasLocation = true;
    }

    private WeatherInfo locateAndFetch() throws Exception {
        located();
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        WeatherContentManager.refreshWeather(new UpdateCallback() {
            public void onDone() {
                done[0] = true;
            }
        }, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        WeatherInfo info = WeatherContentManager.getCachedWeather(CITY);
        // Fails with a readable message when the server's data has no weather for CITY, instead of
        // a NullPointerException later in the test.
        assertNotNull("no weather from the stand-in for " + CITY, info);
        return info;
    }

    /**
     * Scans every broadcast the shadow application has recorded so far, so a GOT_WEATHER sent at
     * any time in the test counts.
     */
    private boolean gotWeather() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.daldato.weather.GOT_WEATHER_ACTION".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a digit 0 to 9 into the drawable id of its clock image, for example 7 into
     * weather_clock_time7.
     */
    private static int digit(int d) {
        return drawable("weather_clock_time" + d);
    }
}
