/*
 * Runs a task and catches any Exception, printing its stack trace so it does not reach the
 * executor or Handler. Errors still propagate.
 */
package com.daldato.weather.util;

class RunnableWrapper implements Runnable {
    Runnable task;

    public RunnableWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
