/*
 * Deferred start-up step that runs the activity's self-update check unless the update checker
 * reports that updates are suppressed.
 */
package com.daldato.weather.activity;

import com.daldato.dxlauncher.update.UpdateChecker;

class UpdateCheckRunnable implements Runnable {
    final MainActivity activity;

    UpdateCheckRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Check for updates
        if (!UpdateChecker.isUpdateSuppressed()) {
            activity.checkSelfUpdateOnStart();
        }
    }
}
