/*
 * A checked Throwable for a cancelled download that carries its DownloadTask.
 */
package com.daldato.appupdate;

/**
 * 下载取消的异常定义
 */
class DownloadCancelException extends Throwable {
    final DownloadTask task;

    DownloadCancelException(DownloadTask task) {
        this.task = task;
    }
}
