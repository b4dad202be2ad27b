/*
 * A checked Throwable for a failed download that keeps the owning DownloadTask and a numeric error
 * code with the message; the second constructor also keeps the underlying cause.
 */
package com.daldato.appupdate;

/**
 * Http请求下载发生异常的错误信息收集类，生成具体的异常错误信息
 */
class DownloadException extends Throwable {
    final DownloadTask owner;
    public int errorCode;

    public DownloadException(DownloadTask task, int errorCode, String detailMessage) {
        super(detailMessage);
        this.owner = task;
        this.errorCode = errorCode;
    }

    public DownloadException(DownloadTask task, int errorCode, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.owner = task;
        this.errorCode = errorCode;
    }
}
