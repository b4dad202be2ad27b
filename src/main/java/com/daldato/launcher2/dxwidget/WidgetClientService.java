package com.daldato.launcher2.dxwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * WidgetClientService, the widget side of the launcher widget IPC. Started with action
 * {@code android.appwidget.action.WidgetClientService}, binds the launcher's {@link IDXWidgetService}
 * and hands each started intent to the callback its {@code action_type} names.
 */
public abstract class WidgetClientService extends WorkerService {
    private static final String TAG = "WidgetClientService";

    private static final String[] HOST_PACKAGES = {"com.daldato.dxhome", "com.daldato.dxlauncher"};

    protected HashMap widgetHosts = new HashMap();

    private final HashMap<String, HostConnection> connections = new HashMap<String, HostConnection>();
    private final ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
    private ClientHandler handler;

    public WidgetClientService() {
        super("WidgetClientService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setIntentRedelivery(true);
        handler = new ClientHandler(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        synchronized (pendingIntents) {
            pendingIntents.add(intent);
        }
        boolean binding = false;
        String host = intent.getStringExtra("host_home_pkg");
        if (host != null) {
            binding = bindHost(host);
        } else {
            for (String pkg : HOST_PACKAGES) {
                if (isInstalled(pkg) && bindHost(pkg)) {
                    binding = true;
                }
            }
        }
        if (!binding) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * @return true when a new binding was started (message 2 follows the connection)
     */
    private boolean bindHost(String pkg) {
        synchronized (connections) {
            if (connections.containsKey(pkg)) {
                return false;
            }
            Intent intent = new Intent("com.daldato.launcher2.dxwidget.IDXWidgetService");
            intent.setPackage(pkg);
            HostConnection connection = new HostConnection(this, pkg);
            try {
                if (bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    connections.put(pkg, connection);
                    return true;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "bind " + pkg + " failed", e);
            }
            if (WidgetConfig.debug) {
                Log.d(TAG, "no widget service in " + pkg);
            }
            return false;
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isConnecting(String pkg) {
        synchronized (connections) {
            return pkg != null && connections.containsKey(pkg) && !widgetHosts.containsKey(pkg);
        }
    }

    void onHostConnected(String pkg, IBinder binder) {
        if (WidgetConfig.debug) {
            Log.d(TAG, "connected to " + pkg);
        }
        widgetHosts.put(pkg, DXWidgetServiceStub.asInterface(binder));
        handler.sendEmptyMessage(2);
    }

    void onHostDisconnected(String pkg) {
        if (WidgetConfig.debug) {
            Log.d(TAG, "disconnected from " + pkg);
        }
        widgetHosts.put(pkg, null);
    }

    void fillInWidgets() {
        ArrayList<Intent> intents;
        synchronized (pendingIntents) {
            // an intent whose host is still being bound waits for its connection
            intents = new ArrayList<Intent>();
            for (Intent intent : pendingIntents) {
                if (!isConnecting(intent.getStringExtra("host_home_pkg"))) {
                    intents.add(intent);
                }
            }
            pendingIntents.removeAll(intents);
        }
        for (Intent intent : intents) {
            String pkg = intent.getStringExtra("host_home_pkg");
            IDXWidgetService host = pkg == null ? null : (IDXWidgetService) widgetHosts.get(pkg);
            int type = intent.getIntExtra("action_type", 0);
            if (WidgetConfig.debug) {
                Log.d(TAG, "fill in action_type = " + type + ", host = " + pkg);
            }
            switch (type) {
            case 1:
                onWidgetEnabled(intent, host);
                break;
            case 2:
                onWidgetDisabled(intent, host);
                break;
            case 3:
                onWidgetUpdate(intent, host);
                break;
            case 4:
                onWidgetDeleted(intent, host);
                break;
            default:
                onWidgetCreated(intent, host);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (connections) {
            for (HostConnection connection : connections.values()) {
                unbindService(connection);
            }
            connections.clear();
        }
        super.onDestroy();
    }

    public abstract void onWidgetCreated(Intent intent, IDXWidgetService widgetHost);

    public abstract void onWidgetDeleted(Intent intent, IDXWidgetService widgetHost);

    public abstract void onWidgetEnabled(Intent intent, IDXWidgetService widgetHost);

    public abstract void onWidgetDisabled(Intent intent, IDXWidgetService widgetHost);

    public abstract void onWidgetUpdate(Intent intent, IDXWidgetService widgetHost);
}
