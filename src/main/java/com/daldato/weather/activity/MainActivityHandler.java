/*
 * Handles messages for the main activity. Code 1 installs the prepared root view as the content
 * and records that the first start is over. Code 2 opens the self-update dialog.
 */
package com.daldato.weather.activity;

import android.os.Handler;
import android.os.Message;

import com.daldato.weather.util.WeatherUtils;

class MainActivityHandler extends Handler {
    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Codes other than 1 and 2 fall through and are ignored.
        switch (msg.what) {
            case 1:
                activity.setContentView(activity.rootView);
                WeatherUtils.setFirstStart(activity, false);
                break;

            case 2:
                activity.selfUpdater.showUpdateDialog(false);
                break;
        }
    }
}
