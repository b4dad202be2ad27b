package com.daldato.dxservice.stat;

final class OfflineSendTask0 implements Runnable {

    final EventReporter reporter;

    OfflineSendTask0(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.sendOfflineDb(0);
    }
}
