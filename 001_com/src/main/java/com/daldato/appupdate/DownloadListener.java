package com.daldato.appupdate;

/**
 * Listener interface for download callbacks
 */
public interface DownloadListener {
    void onStart();
    void onSuccess();
    void onFailure();
    void onCancel();
}
