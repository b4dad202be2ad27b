/*
 * Keeps the application context and, on start, hands its init runnable to TaskScheduler; the two
 * static service fields are shared by every instance.
 */
package com.daldato.dxservice.core;

import android.content.Context;

import com.daldato.dxservice.config.TaskScheduler;
import com.daldato.dxservice.stat.AppInfoService;
import com.daldato.dxservice.stat.NetInfoService;

public final class DXService {
    final Context appContext;

    public static NetInfoService netInfoService;

    public static AppInfoService appInfoService;

    public DXService(Context context) {
        appContext = context.getApplicationContext();
    }

    public void start() {
        TaskScheduler.execute(initTask);
    }

    /**
     * Field initializers run before the constructor body, so this runnable receives this before
     * appContext is set.
     */
    private Runnable initTask = new InitRunnable(this);

    private Runnable reportTask = new ReportRunnable(this);
}
