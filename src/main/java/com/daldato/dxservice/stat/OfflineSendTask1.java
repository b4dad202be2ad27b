package com.daldato.dxservice.stat;

final class OfflineSendTask1 implements Runnable {

    final EventReporter reporter;

    OfflineSendTask1(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.sendOfflineDb(1);
    }
}
