package com.daldato.dxservice.stat;

final class OfflineSendOnWifiTask implements Runnable {

    final EventReporter reporter;

    OfflineSendOnWifiTask(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // Passes 0, so sendOfflineDb sends only while Wi-Fi is available.
        reporter.sendOfflineDb(0);
    }
}
