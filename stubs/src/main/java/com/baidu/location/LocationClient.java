// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (outside SDK, not served):
// takes the device's last known location from Android's LocationManager, names its city with
// Android's Geocoder and hands it to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;

    // The geocoder naming the cities (a run under Robolectric gives it addresses through ShadowGeocoder)
    public final Geocoder geocoder;

    private final List<b> listeners = new ArrayList<b>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    // Register a listener
    public synchronized void a(b listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // Unregister a listener
    public synchronized void b(b listener) {
        listeners.remove(listener);
    }

    // Start
    public void a() {
        started = true;
    }

    // Stop
    public void b() {
        started = false;
    }

    // Started?
    public boolean d() {
        return started;
    }

    // Request the location: hands nothing when the device has no location or its city is unknown
    public void c() {
        if (!started) {
            return;
        }
        Location location = lastKnownLocation();
        if (location == null) {
            Log.i(TAG, "no last known location");
            return;
        }
        String city = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            Log.w(TAG, "geocoder failed", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "geocoder failed", e);
        }
        if (city == null) {
            Log.i(TAG, "no city for " + location);
            return;
        }
        final a_2 result = new a_2(city, location.getLatitude(), location.getLongitude());
        mainHandler.post(new Runnable() {
            public void run() {
                List<b> targets;
                synchronized (LocationClient.this) {
                    targets = new ArrayList<b>(listeners);
                }
                for (b listener : targets) {
                    listener.a(result);
                }
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
        return best;
    }
}
