package com.daldato.dxservice.core;

import com.daldato.dxservice.stat.DefaultExceptionHandler;
import com.daldato.dxservice.stat.EventCenter;
import com.daldato.dxservice.stat.NetInfoService;

final class InitRunnable implements Runnable {

    final DXService service;

    InitRunnable(DXService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Event storage starts before the crash handler is installed, so a crash report has
        // somewhere to be stored.
        EventCenter.start(service.appContext);

        DXService.netInfoService = new NetInfoService(service.appContext);
        DXService.netInfoService.start();

        // Replaces any earlier default handler. From then on, uncaught exceptions on every thread
        // go through CoreManager.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(service.appContext));
    }
}
