// Stand-in for android.net.http.AndroidHttpClient, which the Android 15 framework no longer has:
// hands on to httpclient's DefaultHttpClient, honouring the JVM's proxy setting (http.proxyHost/Port).
package android.net.http;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.ProxySelector;

/**
 * Sends requests through one DefaultHttpClient with 60-second timeouts and the given user agent.
 */
public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // Unlike Android's class, which turns redirect following off, this stub keeps
        // DefaultHttpClient's default, so redirects are followed.
        delegate = new DefaultHttpClient();
        HttpParams params = delegate.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpProtocolParams.setUserAgent(params, userAgent);
        // a proxy set on the request (ConnRouteParams) wins over the JVM's proxy setting
        delegate.setRoutePlanner(new ProxySelectorRoutePlanner(
                delegate.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()) {
            @Override
            protected HttpHost determineProxy(HttpHost target, HttpRequest request, HttpContext context)
                    throws HttpException {
                HttpHost proxy = ConnRouteParams.getDefaultProxy(request.getParams());
                return proxy != null ? proxy : super.determineProxy(target, request, context);
            }
        });
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
