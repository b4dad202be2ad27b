package com.daldato.dxservice.stat;

final class OfflineSendOnAnyNetworkTask implements Runnable {

    final EventReporter reporter;

    OfflineSendOnAnyNetworkTask(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // Passes 1, so sendOfflineDb sends on any available network.
        reporter.sendOfflineDb(1);
    }
}
