/*
 * Holds three shared execution paths that are set up once when the class loads: a fixed pool of
 * three "pool" threads, a Handler on the loading thread, and a HandlerThread named "internal" with
 * its own Handler. Each post method sends a Runnable to one of these. In debug mode it wraps the
 * Runnable in RunnableWrapper, so an exception is printed instead of escaping.
 */
package com.daldato.weather.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.daldato.weather.config.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static ExecutorService executor = null;

    private static Handler mainHandler = null;

    private static HandlerThread workerThread = null;
    
    private static Handler workerHandler = null;

    static {
        PoolThreadFactory factory = new PoolThreadFactory();

        int obviousNum = Runtime.getRuntime().availableProcessors();
        int realNum;
        if (obviousNum < 1 || obviousNum > 8) {
            realNum = 1;
        } else {
            realNum = obviousNum;
        }

        if (AppConfig.debugMode) {
            Log.e("lifecycle", "      CPU_CORES size =   " + obviousNum + ", REAL_CPU_NUM = "
                    + realNum);
        }
        // The pool size is fixed at 3 no matter how many cores are found above.
        executor = Executors.newFixedThreadPool(3, factory);

        // A Handler made with no arguments binds to the Looper of the thread loading this class.
        // postToMain therefore reaches the main thread only if the class is first used there. A
        // thread without a Looper makes this constructor throw.
        mainHandler = new Handler();
        
        workerThread = new HandlerThread("internal");
        workerThread.setPriority(Thread.NORM_PRIORITY - 1);
        workerThread.start();
        // getLooper waits until the thread started on the line above has prepared its Looper.
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static void execute(Runnable r) {
        if (AppConfig.debugMode) {
            executor.execute(new RunnableWrapper(r));
        } else {
            executor.execute(r);
        }
    }

    public static void postToMain(Runnable r) {
        if (AppConfig.debugMode) {
            mainHandler.post(new RunnableWrapper(r));
        } else {
            mainHandler.post(r);
        }
    }

    public static void postToWorker(Runnable r) {
        if (AppConfig.debugMode) {
            workerHandler.post(new RunnableWrapper(r));
        } else {
            workerHandler.post(r);
        }
    }
    
    /**
     * delay is in milliseconds. Runnables posted to the worker run one at a time in order on the
     * "internal" thread.
     */
    public static void postToWorkerDelayed(Runnable r, int delay) {
        if (AppConfig.debugMode) {
            workerHandler.postDelayed(new RunnableWrapper(r), delay);
        } else {
            workerHandler.postDelayed(r, delay);
        }
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }
    
}
