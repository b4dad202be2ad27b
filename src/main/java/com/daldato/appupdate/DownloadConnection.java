/*
 * Links the binding to DownloadService: on connect it passes the service to
 * UpdateManager.attachService, and on disconnect it clears it.
 */
package com.daldato.appupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 与DownloadService的连接，连上后把下载进度监听交给服务
 */
class DownloadConnection implements ServiceConnection {
    final UpdateManager owner;

    DownloadConnection(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a DownloadBinder is ignored, and the manager's service reference
        // stays as it was.
        if (binder instanceof DownloadBinder) {
            owner.attachService(((DownloadBinder) binder).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Once the service is cleared, cancelDownload does nothing and hasDownloadTask returns
        // false until the next connection.
        owner.attachService(null);
    }
}
