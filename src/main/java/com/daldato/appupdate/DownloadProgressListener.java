/*
 * Callbacks that DownloadService passes on to each of its listeners during a download.
 */
package com.daldato.appupdate;

import android.content.Context;

/**
 * 下载进度回调（在下载线程中调用）。result: 1 取消，2 稍后重试，3/7/9 网络错误，4/5 存储错误，6 空间不足
 */
public interface DownloadProgressListener {
    void onDownloadStart(Context context, String fileName, long bytesSoFar, long totalBytes);
    void onUpdateProgress(Context context, long bytesSoFar, long totalBytes);
    /**
     * As DownloadService calls it, retryAfter is 0, uri is null unless success is true, and result
     * is 0 on success.
     */
    void onDownloadComplete(Context context, String fileName, boolean success, int retryAfter, String uri, int result);
}
