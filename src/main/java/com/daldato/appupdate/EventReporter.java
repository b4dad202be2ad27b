/*
 * Collects whitelisted events as JSON objects in a concurrent queue and posts them to a server in
 * batches. reportEvent filters and queues each event and starts a ReportThread when none is
 * running. That thread calls flushEvents, which drains the queue into one JSONArray and passes it
 * to postEvents. postEvents adds app identifiers as query parameters, gzips the body and makes up
 * to three attempts. getInstance lazily creates one shared instance, and the config from each
 * later call replaces the earlier one.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件统计类
 */
public class EventReporter {
    // Logger
    private final static String TAG = "EventReporter";
    // Event report whitelist
    protected final static Set eventWhitelist = new HashSet();

    static {
        // reportEvent silently drops any event key not in this set.
        eventWhitelist.add("nf");
        eventWhitelist.add("dl-stu");
        eventWhitelist.add("dl-sta");
        eventWhitelist.add("dl-ck");
        eventWhitelist.add("fail");
        eventWhitelist.add("ig");
        eventWhitelist.add("ins");
        eventWhitelist.add("sli");
        eventWhitelist.add("ml");
        eventWhitelist.add("cm");
        eventWhitelist.add("sdl");
    }

    /**
     * Supplies the package name, version code, token and lc values that postEvents sends.
     */
    private Context context;
    /**
     * postEvents reads this when it builds its HTTP client, so a config passed to a later
     * getInstance call applies from the next post.
     */
    private ReportConfig config;
    // report queue
    private ConcurrentLinkedQueue eventQueue;
    // report thread
    private Thread reportThread;
    // event reporter instance
    private static EventReporter instance;
    // http header for gzip compression
    private static final Header gzipRequestHeader = new BasicHeader("Content-Encoding", "gzip");
    /**
     * Lets the server gzip its reply; StreamUtil.getResponseStream unwraps the body when its
     * Content-Encoding names gzip.
     */
    private static final Header acceptEncodingHeader = new BasicHeader("Accept-Encoding", "gzip");

    private EventReporter(Context context, ReportConfig config) {
        this.context = context;
        this.config = config;
        // initialize the report queue
        this.eventQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Only the context from the first call is kept; later calls reuse that context but install the
     * config they are given.
     */
    protected static EventReporter getInstance(Context context, ReportConfig config) {
        if (instance == null) {
            instance = new EventReporter(context, config);
        }
        instance.config = config;
        return instance;
    }

    /**
     * drain the report queue and send all queued events to server in one batch;
     * returns false if the queue was empty
     */
    final boolean flushEvents() {
        // Because the loop polls until the queue reads empty, events added by other threads while
        // it runs join this same batch.
        JSONArray jsonArray = new JSONArray();
        // flush queue
        while (!eventQueue.isEmpty()) {
            JSONObject jsonObj = (JSONObject) eventQueue.poll();
            jsonArray.put(jsonObj);
        }
        // Returning false tells ReportThread that this round was empty, which counts toward its
        // stop condition.
        if (jsonArray.length() == 0) {
            return false;
        }
        // post flush json string
        postEvents(jsonArray.toString());
        // A true result only means that events were drained: postEvents reports no outcome, and
        // events from a failed post are not put back.
        return true;
    }

    private void postEvents(String jsonStr) {
        // An environment value of 2 selects the first endpoint; any other value selects the
        // second.
        String url = 2 == AppUpdateConfig.getEnv() ? "http://events-test.example:8125/rts/rp" : "http://events.example/rp";
        // retrieve client app version code
        PackageManager pm = context.getPackageManager();
        int version;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (AppUpdateConfig.debug) Log.w(TAG, "fail to get packageInfo", e);
            // If the package lookup fails, the report is still sent, with version 0.
            version = 0;
        }

        // The identifying values go in the UTF-8 URL-encoded query string, and the body carries
        // only the events.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tk", com.daldato.common.token.TokenManager.getToken(context)));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("mdu", "appupdate"));
        params.add(new BasicNameValuePair("lc", com.daldato.common.base.AppProperties.getLc(context)));
        params.add(new BasicNameValuePair("v", String.valueOf(version)));
        params.add(new BasicNameValuePair("rv", "1.0"));
        // construct url
        url += "?" + URLEncodedUtils.format(params, "UTF-8");

        // This client is built from the current config, and the finally block shuts down its
        // connection manager on every exit path.
        DefaultHttpClient client = Utils.createClient(config);
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader(gzipRequestHeader);
            httpPost.addHeader(acceptEncodingHeader);

            // post compressed json string
            ByteArrayEntity entity = new ByteArrayEntity(StreamUtil.gzipCompress(jsonStr));
            // The same compressed entity is attached once and resent on each attempt.
            httpPost.setEntity(entity);

            boolean isSuccess = false;
            // retry three time
            int retryTime = 0;
            // Makes at most three attempts. A non-200 HTTP status goes to continue, which skips
            // the sleep, so after a 500 the next attempt starts at once. A bad response body
            // sleeps 5 s first, including after the third attempt.
            while (!isSuccess && retryTime < 3) {
                retryTime++;
                // An IOException from execute leaves the loop, so no further attempts are made for
                // this batch.
                HttpResponse resp = client.execute(httpPost);
                int status = resp.getStatusLine().getStatusCode();
                if (status != 200) {
                    if (AppUpdateConfig.debug)
                        Log.e(TAG, "Fail to report event:" + jsonStr + ", statuscode=" + status);
                    continue;
                }
                // if post success, need check the response stream
                try {
                    InputStream inputStream = StreamUtil.getResponseStream(resp.getEntity());
                    String response = StreamUtil.readStream(inputStream);
                    JSONObject jsonResp = new JSONObject(response);
                    if (AppUpdateConfig.debug)
                        Log.d(TAG, "got response for event:" + jsonStr + ", response=" + jsonResp.toString());
                    // Success needs both HTTP 200 and a status of 200 under responseHeader in the
                    // JSON body.
                    if (jsonResp.getJSONObject("responseHeader").getInt("status") == 200) {
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    // ignore the response content error, since we will retry for server error case
                    if (AppUpdateConfig.debug) Log.w(TAG, e);
                }
                if (!isSuccess){
                    Thread.sleep(5000L);
                }
            }
            if (isSuccess && AppUpdateConfig.debug) Log.i(TAG, "Report event success:" + jsonStr);
        } catch (IOException e) {
            if (AppUpdateConfig.debug) Log.e(TAG, "Failed to execute report request", e);
        } catch (InterruptedException e) {
            // handle interrupted exception
            if (AppUpdateConfig.debug) Log.e(TAG, "Interrupted during retry report request", e);
        } catch (Exception e) {
            if (AppUpdateConfig.debug) Log.e(TAG, "fail to report event caused by exception", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    protected void reportEvent(String event) {
        // Reports the event with no extra fields.
        reportEvent(event, null);
    }

    /**
     * receive event and add it to report queue
     */
    protected void reportEvent(String event, Map data) {
        // The whitelist check runs before any JSON is built, so an unknown event costs nothing.
        if (!eventWhitelist.contains(event)) return;
        JSONObject json = new JSONObject();
        try {
            // put event type into json
            json.put("k", event);
            // Each data entry becomes a top-level field; keys are cast to String. Because these
            // puts run after "k", a data key named "k" replaces the event name.
            if (data != null && !data.isEmpty()) {
                for (Object temp : data.entrySet()) {
                    Map.Entry entry = (Map.Entry) temp;
                    json.put((String) entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // After a JSONException, the partly filled object is still queued on the next line.
            if (AppUpdateConfig.debug) Log.e(TAG, "Failed to put to json of " + event, e);
        }
        eventQueue.add(json);

        // start the report thread
        if (!Utils.isRunning(reportThread)) {
            reportThread = new ReportThread(this);
            reportThread.start();
        }
    }
}
