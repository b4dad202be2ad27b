/*
 * A mutable holder for one download's state: its name, URL, target file and path, progress
 * counters, pause flag and retry count; the constructor zeroes the counters.
 */
package com.daldato.appupdate;

/**
 * 下载任务的状态信息
 */
class DownloadRequest {
    public String name;
    public String url;
    public String packageName;
    public int state;
    /**
     * 当前任务已经下载的字节数
     */
    public long downloadedBytes;
    public boolean paused;
    public int retryCount;
    public String fileName;
    public String relativePath;
    public long totalSize;

    public DownloadRequest() {
        state = 0;
        downloadedBytes = 0;
        paused = false;
        retryCount = 0;
        totalSize = 0;
    }
}
