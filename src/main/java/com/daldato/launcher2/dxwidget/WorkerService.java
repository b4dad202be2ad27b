/*
 * Service base that queues every start request onto its own HandlerThread, so subclasses handle
 * intents one after another off the main thread in onHandleIntent. onCreate must run before any
 * onStart, because it builds the looper and handler. onDestroy quits the looper, which drops
 * intents still waiting in the queue.
 */
package com.daldato.launcher2.dxwidget;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * WorkerService, base class for the worker thread. Service used to process incoming {@code Intent}, based on
 * IntentService.
 */
abstract class WorkerService extends Service {
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;
    private String name;
    private boolean redeliver;

    public WorkerService(String name) {
        super();
        this.name = name;
    }

    /**
     * When enabled, onStartCommand returns START_REDELIVER_INTENT instead of START_NOT_STICKY, so
     * the system redelivers intents to a killed service.
     */
    public void setIntentRedelivery(boolean enabled) {
        redeliver = enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread name carries the constructor's name, so each subclass's worker can be told
        // apart in thread dumps.
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, serviceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it only serves start requests.
        return null;
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    protected abstract void onHandleIntent(Intent intent);
}
