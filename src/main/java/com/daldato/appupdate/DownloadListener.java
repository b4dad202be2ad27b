package com.daldato.appupdate;

/**
 * Listener interface for download callbacks
 */
public interface DownloadListener {
    void onDownloadStart();
    /**
     * Called when no update info is saved or its versionCode is not above the installed one.
     */
    void onNoNewVersion();
}
