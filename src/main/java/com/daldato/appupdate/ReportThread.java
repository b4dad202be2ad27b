package com.daldato.appupdate;

import android.util.Log;

/**
 * This thread would start when event happened, if no new event,
 * will end itself after some time
 */
class ReportThread extends Thread {
    final EventReporter reporter;

    ReportThread(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // Flushes every 60 s and exits after three empty flushes in a row, about three minutes
        // after the last non-empty batch.
        int emptyTimes = 0;
        // stop the thread after 3 consecutive empty flushes
        while (emptyTimes < 3) {
            if (!reporter.flushEvents()) {
                // current event queue is empty
                emptyTimes++;
            } else {
                emptyTimes = 0;
            }
            if (emptyTimes < 3) {
                try {
                    sleep(60000L);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current wait short; the loop keeps running.
                    if (AppUpdateConfig.debug) Log.e("EventReporter", "ReportThread is being interrupted", e);
                }
            }
        }
    }
}
