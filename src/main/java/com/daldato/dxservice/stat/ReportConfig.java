package com.daldato.dxservice.stat;

import android.content.Context;

import com.daldato.dxservice.config.DebugFlags;

final class ReportConfig {

    /**
     * 两次离线上报之间的最短间隔
     */
    static long getOfflineSendInterval(Context context) {
        // 600000 ms is 10 minutes. 0 turns off the throttle in sendOfflineDb.
        return DebugFlags.isFastReportEnabled(context) ? 0L : 600000L;
    }
}
