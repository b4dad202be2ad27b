/*
 * Measures this process's Wi-Fi and mobile network traffic by reading byte counters from
 * /proc/self/net/dev and records the growth through CoreManager. start() goes on only when
 * DebugFlags marks this app as the reporter. It then resets both stats objects, hands pollTask to
 * TaskScheduler and listens for connectivity broadcasts. updateTraffic in mode 1 stores the
 * current counters as a baseline. In mode 2 it records the growth since that baseline and then
 * moves the baseline forward. stop() unregisters the receiver, records a last mode-2 update for
 * both interfaces and resets the counters.
 */
package com.daldato.dxservice.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxservice.core.CoreManager;
import com.daldato.dxservice.config.DebugFlags;
import com.daldato.dxservice.config.TaskScheduler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NetInfoService {

    private static final String TAG = "stat.NetInfoService";

    Context context;

    private WifiStats wifiStats = null;
    private MobileStats mobileStats = null;

    private String interfaceName = null;

    public NetInfoService(Context context) {
        this.context = context;
        this.wifiStats = new WifiStats(this);
        this.mobileStats = new MobileStats(this);
    }

    public void start() {
        if (DebugFlags.LOGD) Log.d(TAG, "Start!");
        // The flag is kept so that stop() skips teardown when start() never registered the
        // receiver, since unregistering an unregistered receiver throws IllegalArgumentException.
        reportEnabled = DebugFlags.isReportingApp(context);
        if (!reportEnabled) {
            if (DebugFlags.LOGD) Log.i(TAG, "Not the app to report!");
            return;
        }

        wifiStats.reset();
        mobileStats.reset();

        TaskScheduler.execute(pollTask);

        registerReceiver();
    }

    public void stop() {
        if (!reportEnabled) return;
        if (DebugFlags.LOGD) Log.d(TAG, "Shutdown!");
        unregisterReceiver();

        // Records the traffic since the last baseline before the reset below discards it.
        updateTraffic(true, true, 2);
        wifiStats.reset();
        mobileStats.reset();

        DebugFlags.onReportStopped(context);
    }

    private void registerReceiver() {
        // The filter and receiver are created lazily and reused when start() runs again.
        if (null == intentFilter) {
            intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if (null == receiver) {
            receiver = new ConnectivityReceiver(this);
        }
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    final void updateTraffic(boolean wifi, boolean mobile, int mode) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/net/dev"), 500);
            String line;
            while (null != (line = reader.readLine())) {
                line = line.trim();
                // Lines are matched by prefix after trimming. Wi-Fi is tested first, so a line
                // matching both names counts as Wi-Fi. A mode other than 1 or 2 reads the file
                // without changing anything.
                if (wifi && line.startsWith(getInterfaceName())) {
                    switch (mode) {
                    case 1: // start
                        initStats(line, wifiStats);
                        break;
                    case 2:
                        updateStats(line, wifiStats); // update
                        break;
                    }
                } else if (mobile && line.startsWith("rmnet0")) {
                    switch (mode) {
                    case 1:
                        initStats(line, mobileStats);
                        break;
                    case 2:
                        updateStats(line, mobileStats);
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            if (DebugFlags.LOGE)
                Log.e(TAG, "Could not read /proc/self/net/dev.", e);
        } catch (IOException e) {
            if (DebugFlags.LOGE)
                Log.e(TAG, "IO error when try to read the network information", e);
        } finally {
            try {
                if (null != reader)
                    reader.close();
            } catch (IOException e) {
                if (DebugFlags.LOGE)
                    Log.e(TAG, "Failed to close the input reader.", e);
            }
        }
    }

    private void initStats(String proc, NetStats s) {
        // Locking the stats object keeps the read of the baseline and its later write from
        // interleaving with another call on the same object.
        synchronized (s) {
            // Column 1 holds the received bytes, column 9 the transmitted bytes
            String[] stats = proc.trim().split("[: ]+");
            long rx = Long.parseLong(stats[1]);
            long tx = Long.parseLong(stats[9]);
            s.receivedBytes = rx;
            s.sentBytes = tx;

            if (DebugFlags.LOGD) Log.d(TAG, "Init Recv :" + rx + "\tSend : " + tx);
        }
    }

    private void updateStats(String proc, NetStats s) {
        synchronized (s) {
            // For example, "wlan0: 1500 10 0 0 0 0 0 0 900 ..." splits into ["wlan0", "1500",
            // "10", ..., "900"], giving rx 1500 and tx 900.
            String[] stats = proc.trim().split("[: ]+");
            long rx = Long.parseLong(stats[1]);
            long tx = Long.parseLong(stats[9]);
            // With a baseline of 1000 received bytes and a reading of 1500, rxc is 500. If the
            // counter fell, the delta is negative and nothing is recorded.
            long rxc = rx - s.receivedBytes;
            long txc = tx - s.sentBytes;

            if (DebugFlags.LOGD) Log.d(TAG, "RecvCount : " + rxc + "\tSendCount : " + txc);

            // The subclass of the stats object selects the Wi-Fi or mobile keys.
            boolean wifi = s instanceof WifiStats;
            if (rxc > 0) {
                CoreManager.getInstance(context).record(wifi ? StatKeys.WIFI_RECEIVED : StatKeys.MOBILE_RECEIVED, Long.valueOf(rxc));
            }

            if (txc > 0) {
                CoreManager.getInstance(context).record(wifi ? StatKeys.WIFI_SENT : StatKeys.MOBILE_SENT, Long.valueOf(txc));
            }

            // The baseline advances even when no delta was recorded, so a drop in the counter
            // starts a fresh baseline.
            s.receivedBytes = rx;
            s.sentBytes = tx;
        }
    }

    /**
     * Reads the system property at most once. A null or empty result falls back to "eth0", which
     * is then cached as well.
     */
    private String getInterfaceName() {
        if (null == interfaceName) {
            interfaceName = DebugFlags.getSystemProperty("wifi.interface");
        }

        if (TextUtils.isEmpty(interfaceName)) {
            interfaceName = "eth0";
        }

        return interfaceName;
    }

    private boolean reportEnabled;
    private final Runnable pollTask = new PollTask(this);

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;
}
