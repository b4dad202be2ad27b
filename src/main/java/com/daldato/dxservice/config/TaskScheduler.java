/*
 * Sends statistics tasks to the app's worker thread through ThreadUtils, either at once or after
 * the given delay.
 */
package com.daldato.dxservice.config;

import com.daldato.weather.util.ThreadUtils;

/**
 * 统计服务的后台任务, 在应用的工作线程上运行。
 */
public final class TaskScheduler {

    public static void execute(Runnable task) {
        ThreadUtils.postToWorker(task);
    }

    public static void schedule(Runnable task, long delayMillis) {
        ThreadUtils.postToWorkerDelayed(task, (int) delayMillis);
    }
}
