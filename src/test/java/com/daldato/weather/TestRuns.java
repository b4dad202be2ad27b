package com.daldato.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.weather.cache.WeatherContentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Helpers the test classes and the start command share.
 */
public final class TestRuns {

    /**
     * The application the controllers below were built for. Controllers from an earlier test's
     * application must not serve the next one.
     */
    private static Application servicesApp;
    /**
     * Keyed by service class name, so each service is created once per application and later
     * starts reuse it, as a running service on a device would.
     */
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    private TestRuns() {
    }

    /** A new process starts with the weather statics unset; the application of the next test gets them so. */
    public static void forgetWeatherStatics() {
        // These are reset in place on every test, including the cache, which is cleared rather
        // than replaced.
        WeatherApplication.locationClient = null;
        WeatherContentManager.sRetryMinutes = -1;
        WeatherContentManager.sRetrying = false;
        WeatherContentManager.sLastRequestTime = 0;
        WeatherContentManager.sWeatherCache.clear();
        WeatherContentManager.sCurrentCity = null;
        WeatherContentManager.sLocationCity = null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // This runs only the tasks already due and does not move the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds, idling the main looper meanwhile and once after; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // With 20 ms pauses, the condition is polled roughly 1000 times before the 20 s limit ends
        // the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Background threads work in real time, so the test sleeps between polls instead of
            // spinning.
            Thread.sleep(20);
        }
        // This runs what the finishing work posted, so the assertions that follow see its effect
        // on the UI.
        idle();
    }

    /** Android runs the services the app starts; Robolectric only records them. One service each per application. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new test has a new application, so the controllers built for the old one are dropped.
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        Intent intent;
        // The queue is drained until empty, including services started by a startCommand inside
        // this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent is resolved through the package manager. One that matches
                // nothing is skipped.
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue; // not one of the app's services
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
                services.put(component.getClassName(), controller);
            }
            // Every start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The device's last known location, and the city the location stand-in's geocoder names for it. */
    public static void giveDeviceLocation(double latitude, double longitude, String city) {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The last known location is set before the geocoder answer, so a locate request can find
        // both.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Without a location client there is no geocoder yet, and only the last known location is
        // set.
        if (WeatherApplication.locationClient != null) {
            shadowOf(WeatherApplication.locationClient.geocoder).setFromLocation(Collections.singletonList(address));
        }
    }

    /** The text of the TextView with that id below the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The drawable resource the ImageView with that id below the parent shows. */
    public static int image(View parent, int id) {
        // This gives the resource id the drawable was loaded from, to compare with drawable(name).
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The id of the app's drawable of that name. */
    public static int drawable(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // This returns 0 if the app has no drawable of that name, so a wrong name fails the
        // comparison rather than throwing.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /** The text of the latest toast, null if there was none. */
    public static String toastText() {
        // The text is read from the toast view's standard message TextView.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    /** The view the list's adapter makes for that position. */
    public static View item(AdapterView<?> list, int position) {
        // No view is handed in for reuse, so the adapter builds a fresh one for that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Sets a static field, a private one too. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Only fields declared on that class itself are found, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
