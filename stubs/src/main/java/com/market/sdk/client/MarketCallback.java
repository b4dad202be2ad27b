/*
 * Stand-in for the app store SDK's callback (com.market.sdk.client.MarketCallback): the answer of the
 * store's "smart update" check (status 0 nothing to update, 1 update found, 2 being downloaded;
 * force 0 ask, 1/2 forced; message the store's text or download id).
 */
package com.market.sdk.client;

public interface MarketCallback {
    void onResult(int status, int force, String message);
}
