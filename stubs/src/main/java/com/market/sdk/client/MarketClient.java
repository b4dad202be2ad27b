/*
 * Stand-in for the app store SDK's client (com.market.sdk.client.MarketClient), which tells whether
 * the store app is installed, opens this app's page in the store and stops the store's download of it.
 * No store is installed here: isMarketInstalled answers false, so there is no page to open and no
 * download to stop.
 */
package com.market.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MarketClient {
    private static MarketClient instance;

    public static synchronized MarketClient getInstance() {
        if (instance == null) {
            instance = new MarketClient();
        }
        return instance;
    }

    public boolean isMarketInstalled(Context context, String packageName) {
        return false;
    }

    public void openMarketPage(Activity activity) {
        Log.i("MarketClient", "no app store installed, no page to open for " + activity.getPackageName());
    }

    public void stopDownload(Context context) {
        Log.i("MarketClient", "no app store installed, no download to stop for " + context.getPackageName());
    }
}
