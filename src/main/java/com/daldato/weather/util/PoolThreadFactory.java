/*
 * Makes non-daemon threads, all named "pool", at priority MIN_PRIORITY + 2, which is 3.
 * ThreadUtils uses them for its executor.
 */
package com.daldato.weather.util;

import java.util.concurrent.ThreadFactory;

final class PoolThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "pool");
        t.setDaemon(false);
        t.setPriority(Thread.MIN_PRIORITY + 2);
        return t;
    }
}
