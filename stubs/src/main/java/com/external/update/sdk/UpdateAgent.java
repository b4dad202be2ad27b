/*
 * Stand-in for the app store's update SDK (com.external.update.sdk.UpdateAgent, the store's "smart
 * update"): asks the store whether it has a newer build of the app. No store is installed here, so
 * the answer is always "nothing to update" (status 0), given on the main thread as the SDK does.
 */
package com.external.update.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.market.sdk.client.MarketCallback;

public class UpdateAgent {
    private static UpdateAgent instance;
    private String channel;

    public static synchronized UpdateAgent getInstance() {
        if (instance == null) {
            instance = new UpdateAgent();
        }
        return instance;
    }

    public void setChannel(Context context, String channel) {
        this.channel = channel;
    }

    public void checkUpdate(Context context, final MarketCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(0, 0, null);
            }
        });
    }
}
