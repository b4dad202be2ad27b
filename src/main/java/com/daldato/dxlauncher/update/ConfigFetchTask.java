/*
 * Background job that records the current time as the last async-config attempt and then asks its
 * UpdateConfigManager to fetch the remote config.
 */
package com.daldato.dxlauncher.update;

import com.daldato.weather.util.PrefsUtils;

class ConfigFetchTask implements Runnable {
    final UpdateConfigManager owner;

    ConfigFetchTask(UpdateConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The time is stored before the fetch, so a failed fetch still delays the next attempt
        // through the 12-hour check in runAsyncConfigIfDue.
        PrefsUtils.putLong("updatemode_async_time", System.currentTimeMillis());
        owner.fetchRemoteConfig();
    }
}
