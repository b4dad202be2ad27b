/*
 * Keeps one remotely controlled flag, the update mode, in preferences. Creating the singleton
 * schedules a broadcast alarm that repeats every half day. The receiver calls runAsyncConfigIfDue,
 * which starts a ConfigFetchTask thread only if more than 12 hours have passed since the last
 * recorded attempt. That task records the time and calls fetchRemoteConfig, which posts to a test
 * or production URL, parses the first entry's updatemode and saves the result. isAsyncUpdateMode
 * reads the flag back and returns false if none has been saved.
 */
package com.daldato.dxlauncher.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.weather.config.AppConfig;
import com.daldato.weather.util.HttpStatusException;
import com.daldato.weather.util.HttpUtils;
import com.daldato.weather.util.NetworkUtils;
import com.daldato.weather.util.PrefsUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载模式控制器，用于和服务器通信，得到升级模式<br/>
 * 配置信息更新时间间隔为12小时
 */
public class UpdateConfigManager {
    /**
     * Read once when the singleton is built; it selects the test URL and turns on logging.
     */
    private boolean debug = AppConfig.testMode;
    private Context appContext;
    /**
     * Created on the first getInstance call and reused afterward; the first caller's context
     * supplies the application context.
     */
    private static UpdateConfigManager instance;

    private UpdateConfigManager(Context context) {
        appContext = context.getApplicationContext();
        scheduleAsyncConfig();
    }

    /**
     * 获得实例
     */
    public static UpdateConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateConfigManager(context);
        }
        return instance;
    }

    /**
     * 设置闹钟定时检查
     */
    private void scheduleAsyncConfig() {
        Intent intent = new Intent("com.daldato.appupdate.intent.ASYNC_CONFIG");
        // The same action and request code are used each time, so scheduling again replaces the
        // existing alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is immediate, then it repeats every 12 hours on wall-clock time
        // without waking the device.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_DAY, pi);
    }

    /**
     * 读取保存的升级模式
     */
    public boolean isAsyncUpdateMode() {
        return loadUpdateMode();
    }

    /**
     * 如果时间到了更新时间，则启动新的线程进行升级配置信息的检查
     */
    public void runAsyncConfigIfDue() {
        // get async config from server once in 12 hours
        long lastTime = PrefsUtils.getLong("updatemode_async_time", 0L);
        // Requires strictly more than 12 hours; with no stored time the default 0 makes the first
        // check due.
        if (System.currentTimeMillis() - lastTime > AlarmManager.INTERVAL_HALF_DAY) {
            // The network call runs on a new thread, not the caller's.
            new Thread(new ConfigFetchTask(this)).start();
        }
    }

    void fetchRemoteConfig() {
        try {
            String url = "";
            if (debug) {
                url = "http://test-server.example:8125/recommend/get";
            } else {
                url = "http://config-server.example/get";
            }
            // The request sends a fixed child parameter plus the current network type.
            String body = HttpUtils.fetch(appContext, url, "child=91smartupdate&net=" + NetworkUtils.getNetworkType(appContext));
            if (debug) {
                Log.d("ZQX", "Update Configrations: " + body);
            }
            // Saved only after a successful fetch and parse; any HTTP, IO or JSON failure is
            // printed and the stored mode is left unchanged.
            boolean mode = parseUpdateMode(body);
            saveUpdateMode(mode);
        } catch (HttpStatusException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析服务器返回的升级配置信息
     */
    private boolean parseUpdateMode(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject jsonResponse = json.getJSONObject("response");
        JSONArray jsonDatas = jsonResponse.getJSONArray("datas");
        // Only the first element of datas is read; an empty array throws JSONException, which
        // fetchRemoteConfig catches.
        JSONObject firstData = jsonDatas.getJSONObject(0);
        int result = firstData.getInt("updatemode");
        if (debug) {
            Log.d("ZQX", "Configration Parse Result: " + result);
        }
        // An updatemode of 1 maps to false; 0 and any other value map to true.
        switch (result) {
            case 1:
                return false;
            case 0:
            default:
                return true;
        }
    }

    private void saveUpdateMode(boolean mode) {
        PrefsUtils.putBoolean("updatemode", mode);
    }

    private boolean loadUpdateMode() {
        // Returns false when no fetch has succeeded yet.
        return PrefsUtils.getBoolean("updatemode", false);
    }
}
