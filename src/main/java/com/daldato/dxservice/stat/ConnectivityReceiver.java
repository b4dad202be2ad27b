package com.daldato.dxservice.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {

    final NetInfoService service;

    ConnectivityReceiver(NetInfoService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Broadcasts without network info are ignored.
        if (info == null) {
            return;
        }
        // Every type other than wifi is passed as mobile. The last argument is 1 when connected
        // and 2 for any other state, including connecting.
        boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
        // 连上时记下起点, 断开时统计这段时间的流量
        service.updateTraffic(wifi, !wifi, info.isConnected() ? 1 : 2);
    }
}
