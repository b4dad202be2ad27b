// Stand-in for the carrier proxy SDK's com.network.proxy.ProxyConfig (outside SDK, not served):
// answers the platform's proxy setting (android.net.Proxy), or none.
package com.network.proxy;

import android.content.Context;

public class ProxyConfig {

    // Proxy host for the url, null for none
    public static String getProxyHost(Context context, String url) {
        return android.net.Proxy.getHost(context);
    }

    // Proxy port for the url, -1 for none
    public static int getProxyPort(Context context, String url) {
        return android.net.Proxy.getPort(context);
    }
}
