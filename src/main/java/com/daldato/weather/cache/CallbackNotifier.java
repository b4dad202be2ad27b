/*
 * Runnable that invokes a refresh task's completion callback; RefreshTask posts it to the main
 * thread.
 */
package com.daldato.weather.cache;

class CallbackNotifier implements Runnable {
    final RefreshTask task;

    CallbackNotifier(final RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onDone();
    }
}
