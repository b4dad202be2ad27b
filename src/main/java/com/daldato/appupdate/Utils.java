/*
 * Helpers for the update module's network code: a factory for HTTP clients and a thread-liveness
 * check that accepts null.
 */
package com.daldato.appupdate;

import java.net.ProxySelector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class Utils {

    /**
     * 按配置的超时创建Http客户端，使用系统的代理设置
     */
    static DefaultHttpClient createClient(ReportConfig config) {
        BasicHttpParams params = new BasicHttpParams();
        // The values are milliseconds; with the default ReportConfig that means 20 s to connect
        // and 30 s between reads.
        HttpConnectionParams.setConnectionTimeout(params, config.connectTimeout);
        HttpConnectionParams.setSoTimeout(params, config.socketTimeout);
        DefaultHttpClient client = new DefaultHttpClient(params);
        // Routes use the JVM's default ProxySelector, so proxies set up for the system apply to
        // these requests.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }

    static boolean isRunning(Thread thread) {
        // A null thread counts as not running.
        return thread != null && thread.isAlive();
    }
}
