package com.daldato.launcher2.dxwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * DXWidgetProvider, receives the launcher's widget broadcasts and hands them to the {@link WidgetClientService}.
 */
public class DXWidgetProvider extends BroadcastReceiver {
    private static final String TAG = "DXWidgetProvider";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int actionType;
        // Maps the four widget actions to action_type 1 to 4. Anything else returns before logging
        // or starting the service.
        if ("android.dxwidget.action.DXAPPWIDGET_ENABLED".equals(action)) {
            actionType = 1;
        } else if ("android.dxwidget.action.DXAPPWIDGET_DISABLED".equals(action)) {
            actionType = 2;
        } else if ("android.dxwidget.action.DXAPPWIDGET_UPDATE".equals(action)) {
            actionType = 3;
        } else if ("android.dxwidget.action.DXAPPWIDGET_DELETED".equals(action)) {
            actionType = 4;
        } else {
            return;
        }
        if (WidgetConfig.debug) {
            Log.d(TAG, "onReceive action = " + action);
        }

        Intent service = new Intent("android.appwidget.action.WidgetClientService");
        // The package makes the intent explicit, which startService requires on newer Android
        // releases.
        service.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        // Set after the extras are copied, so it replaces any incoming action_type.
        service.putExtra("action_type", actionType);
        context.startService(service);
    }
}
