/*
 * Outcomes that UpdateManager.install reports: the check that failed, or the start of the
 * installer.
 */
package com.daldato.appupdate;

/**
 * 安装下载好的升级包时的回调
 */
public interface InstallListener {
    void onApkNotFound();
    void onInvalidApk();
    void onVersionTooOld();
    void onInstallStart();
}
