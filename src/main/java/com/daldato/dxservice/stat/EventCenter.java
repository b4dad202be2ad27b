package com.daldato.dxservice.stat;

import android.content.Context;

/**
 * 统计包对外的入口: 启动事件上传, 保存事件, 立即上传实时事件。
 */
public final class EventCenter {

    private static EventReporter reporter = null;

    private static boolean started = false;

    /**
     * There is one reporter per process, and it holds the application context.
     */
    private static synchronized EventReporter getReporter(Context context) {
        if (reporter == null) {
            reporter = new EventReporter(context.getApplicationContext());
        }
        return reporter;
    }

    public static synchronized void start(Context context) {
        // Only the first call starts the reporter. add and sendRealtime work without start and
        // create the reporter on demand.
        if (!started) {
            started = true;
            getReporter(context).start();
        }
    }

    /**
     * @param type "r" 实时事件, "o" 离线事件
     */
    public static boolean add(Context context, String type, String event) {
        // The type picks the table; CoreManager passes "r" for realtime and "o" for everything
        // else.
        return getReporter(context).storage.getTable(type).insert(event);
    }

    public static void sendRealtime(Context context) {
        getReporter(context).handleSendRealtime();
    }
}
