/*
 * Wraps a DownloadService in an Android Binder so a client that binds to the service can reach it
 * through getService.
 */
package com.daldato.appupdate;

import android.os.Binder;

/**
 * 用于获取DownloadService的Binder
 */
public class DownloadBinder extends Binder {
    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    DownloadService getService() {
        return this.service;
    }
}
