package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class HostConnection implements ServiceConnection {
    final WidgetClientService service;
    final String pkg;

    HostConnection(WidgetClientService s, String pkg) {
        service = s;
        this.pkg = pkg;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service.onHostConnected(pkg, binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.onHostDisconnected(pkg);
    }
}
