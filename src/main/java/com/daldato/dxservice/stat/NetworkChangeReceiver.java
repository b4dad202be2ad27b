package com.daldato.dxservice.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Handles connectivity changes and the offline send alarm broadcast. Any other action is ignored.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

    final EventReportAlarm alarm;

    NetworkChangeReceiver(EventReportAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            EventReportAlarm.dispatchNetworkChanged(alarm, intent);
        } else if ("com.daldato.dxservices.stat.INTENT_ACTIONS_SEND_OFFLINE".equals(action)) {
            EventReportAlarm.dispatchOfflineAlarm(alarm, intent);
        }
    }
}
