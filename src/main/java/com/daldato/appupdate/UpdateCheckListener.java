/*
 * Gets one result per check from UpdateManager.runCheck, unless the check was cancelled.
 */
package com.daldato.appupdate;

import java.util.Map;

/**
 * 检查更新的结果回调（在检查线程中调用）
 */
public interface UpdateCheckListener {
    void onUpdateAvailable(int versionCode, String versionName, String description, int priority, Map extras);
    void onCheckNoUpdate();
    void onNetworkError();
}
