package com.daldato.dxservice.core;

import android.content.Context;
import android.util.Log;

import com.daldato.dxservice.config.DebugFlags;
import com.daldato.dxservice.stat.EventCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计的入口: 把事件存入统计服务的表, 实时事件立即上传, 离线事件按时上传。
 */
public final class CoreManager {

    private static final String TAG = "core.CoreManager";

    /** 离线事件, 在 Wi-Fi 下或离线时段上传 */
    public static final int POLICY_OFFLINE = 0;

    /** 实时事件, 有网络就上传 */
    public static final int POLICY_REALTIME = 1;

    private static final String KEY_START = "S";

    private static final String KEY_ACTIVE = "A";

    private static CoreManager instance = null;

    private final Context context;

    private CoreManager(Context context) {
        this.context = context;
    }

    public static synchronized CoreManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold an Activity.
            instance = new CoreManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears the singleton only if it is still this instance, so an old manager cannot drop a
     * newer one. The next getInstance builds a new manager.
     */
    public void close() {
        synchronized (CoreManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * 启动次数
     */
    public void countStart() {
        // Uses the realtime policy with value 1, so every call stores a row and triggers an
        // immediate send.
        save(KEY_START, POLICY_REALTIME, Integer.valueOf(1));
    }

    /**
     * 日活跃
     */
    public void countActiveDay() {
        save(KEY_ACTIVE, POLICY_REALTIME, Integer.valueOf(1));
    }

    public void record(String key, int count) {
        save(key, POLICY_OFFLINE, Integer.valueOf(count));
    }

    public void record(String key, int policy, String value) {
        save(key, policy, value);
    }

    public void record(String key, Long value) {
        save(key, POLICY_OFFLINE, value);
    }

    public boolean report(String key, JSONObject content) {
        return save(key, POLICY_REALTIME, content);
    }

    /**
     * Builds {k: key, v: value, tb: "r" or "o", ts: wall-clock millis}. Any policy other than
     * realtime is stored as "o". Returns false if the JSON fails or the row is not stored.
     */
    private boolean save(String key, int policy, Object value) {
        String type = policy == POLICY_REALTIME ? "r" : "o";
        JSONObject event = new JSONObject();
        try {
            event.put("k", key);
            event.put("v", value);
            event.put("tb", type);
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            if (DebugFlags.debugError) {
                Log.e(TAG, "Failed to build the event " + key, e);
            }
            return false;
        }
        boolean saved = EventCenter.add(context, type, event.toString());
        // A realtime send is tried only after the insert succeeds. Offline events wait for the
        // report alarm.
        if (saved && policy == POLICY_REALTIME) {
            EventCenter.sendRealtime(context);
        }
        return saved;
    }
}
