/*
 * Runs on the given looper and passes each message's obj, cast to Intent, to the WorkerService's
 * onHandleIntent, one message at a time.
 */
package com.daldato.launcher2.dxwidget;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
    final WorkerService service;

    public ServiceHandler(WorkerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.onHandleIntent((Intent)msg.obj);
    }
}
