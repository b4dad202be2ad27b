package com.daldato.dxservice.stat;

final class RealtimeSendTask implements Runnable {

    final EventReporter reporter;

    RealtimeSendTask(EventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // Lets sendRealtimeDb be executed or rescheduled through TaskScheduler.
        reporter.sendRealtimeDb();
    }
}
