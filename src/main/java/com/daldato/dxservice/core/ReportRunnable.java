package com.daldato.dxservice.core;

import com.daldato.dxservice.stat.EventCenter;

/**
 * 上传实时事件; DXService 持有它, 目前不运行。
 */
final class ReportRunnable implements Runnable {

    final DXService service;

    ReportRunnable(DXService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Sends only the realtime events. Offline events are left to the report alarm.
        EventCenter.sendRealtime(service.appContext);
    }
}
