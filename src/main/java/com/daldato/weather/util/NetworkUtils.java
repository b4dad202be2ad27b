/*
 * Reduces the active network to a coarse type code and opens HttpURLConnections. On mobile data it
 * routes the connection through an HTTP proxy taken from ProxyConfig. The ConnectivityManager is
 * fetched once and kept in a static field that both getNetworkType and isMobileConnected share.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.network.proxy.ProxyConfig;
import com.daldato.weather.config.AppConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetworkUtils {

    private final static boolean DEBUG = AppConfig.testMode;

    /**
     * Filled in from whichever Context first asks for it, then reused for the life of the process.
     */
    private static ConnectivityManager connectivityManager = null;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    // Returns 1 for Wi-Fi, WiMAX or Ethernet, 3 for 3G-class or LTE mobile data,
    // -1 when there is no active network or on MMS/Bluetooth, otherwise 2.
    public static int getNetworkType(Context context) {
        // 2 is the result for mobile subtypes outside the list below and for any connection type
        // not named in the branches.
        int networkType = 2;

        NetworkInfo netinfo = getConnectivityManager(context).getActiveNetworkInfo();

        if (netinfo == null) {
            return -1;
        }

        int nType = netinfo.getType();
        int nSubType = netinfo.getSubtype();

        if (DEBUG) {
            Log.d("NetworkUtils", "network type = " + nType + " : " + nSubType);
        }

        if (nType == ConnectivityManager.TYPE_WIFI
                || nType == ConnectivityManager.TYPE_WIMAX
                || nType == ConnectivityManager.TYPE_ETHERNET) {
            networkType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE
                || (nType == ConnectivityManager.TYPE_BLUETOOTH && nSubType > 0)) {
            // Only these subtypes count as type 3. Other mobile subtypes keep the default of 2.
            if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
               networkType = 3;
            }
        } else if (nType == ConnectivityManager.TYPE_MOBILE_MMS
                || nType == ConnectivityManager.TYPE_BLUETOOTH) {
            // Bluetooth reaches this branch only with a subtype of 0 or less, because the branch
            // above already takes positive subtypes.
            networkType = -1;
        }
        return networkType;
    }   
    
    public static HttpURLConnection openConnection(Context context,
            String urlString) throws IOException {
        String proxyHost = null;
        int proxyPort = -1;

        // Only TYPE_MOBILE asks for a proxy. Wi-Fi, Bluetooth and other types always connect
        // directly.
        if (isMobileConnected(context)) {
            proxyHost = ProxyConfig.getProxyHost(context, urlString);
            proxyPort = ProxyConfig.getProxyPort(context,
                    urlString);
        }

        // Both a host and a port other than -1 are needed before a proxy is used.
        if (proxyHost != null && proxyPort != -1) {
            try {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort));
                URL url = new URL(urlString);
                return (HttpURLConnection) url.openConnection(proxy);
            } catch (IllegalArgumentException e) {
                Log.w("NetworkUtils", "Unexpected exception: ", e);
            }
        }

        URL url = new URL(urlString);
        return (HttpURLConnection) url.openConnection();
    }
    
    private static boolean isMobileConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE);
    }    
    
}
