/*
 * Downloads one update package over HTTP GET on the task thread. The body is streamed in 8192-byte
 * reads into a .tmp file next to the target, checked against the announced length, then renamed to
 * the target name. Each failure maps to a numeric result code. run passes the outcome to
 * DownloadService.onDownloadComplete and deletes the temp file unless the download succeeded.
 * cancel sets a flag that the read loop checks before each read.
 */
package com.daldato.appupdate;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载任务：HTTP GET升级包，先写入临时文件，完成后改为目标文件名
 */
class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    final DownloadService service;
    final DownloadRequest request;
    final String savePath;
    private volatile boolean cancelled = false;

    DownloadTask(DownloadService service, DownloadRequest request, String savePath) {
        this.service = service;
        this.request = request;
        this.savePath = savePath;
    }

    /**
     * 去掉文件名中不能使用的字符
     */
    static String sanitizeName(String name) {
        // A null or empty name becomes "download".
        if (name == null || name.length() == 0) {
            return "download";
        }
        // Replaces backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
        // pipe and whitespace with underscores, e.g. "My App 2.1" becomes "My_App_2.1".
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    void cancel() {
        // Volatile, so the read loop sees the flag at its next checkCancel.
        cancelled = true;
    }

    @Override
    public void run() {
        DownloadWriter writer = new DownloadWriter(this, request);
        boolean success = false;
        // Stays 0 on success; the catches below set 1 for a cancel, or the exception's error code.
        int result = 0;
        try {
            download(writer);
            success = true;
        } catch (DownloadCancelException e) {
            result = 1;
        } catch (DownloadException e) {
            if (AppUpdateConfig.debug) Log.w(TAG, "download failed: " + writer.url, e);
            result = e.errorCode;
        } finally {
            // The stream is still open here only when download stopped before its own close, so it
            // is never closed twice.
            if (writer.outputStream != null) {
                try {
                    writer.outputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // A failed or cancelled download leaves no partial .tmp file behind.
            if (!success && writer.tempPath != null) {
                new File(writer.tempPath).delete();
            }
        }
        // A file URI is built only on success; failures report a null uri.
        String uri = success ? Uri.fromFile(new File(writer.filePath)).toString() : null;
        service.onDownloadComplete(writer.fileName, success, uri, result);
    }

    private void checkCancel() throws DownloadCancelException {
        if (cancelled) {
            throw new DownloadCancelException(this);
        }
    }

    private void download(DownloadWriter writer) throws DownloadException, DownloadCancelException {
        // A new client is made for each download with the default ReportConfig timeouts, and it is
        // shut down in finally whatever the outcome.
        DefaultHttpClient client = Utils.createClient(new ReportConfig());
        try {
            download(client, writer);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private void download(DefaultHttpClient client, DownloadWriter writer) throws DownloadException, DownloadCancelException {
        HttpResponse response;
        InputStream in;
        try {
            response = client.execute(new HttpGet(writer.url));
        } catch (IOException e) {
            // Code 3: the request could not be sent, or the connection failed.
            throw new DownloadException(this, 3, "cannot connect: " + writer.url, e);
        }
        int status = response.getStatusLine().getStatusCode();
        // Code 7: HttpStatus.isErrorStatus judged the response status an error.
        if (HttpStatus.isErrorStatus(status)) {
            throw new DownloadException(this, 7, "http status " + status + ": " + writer.url);
        }
        HttpEntity entity = response.getEntity();
        // Can be zero or negative when the server sends no length; the space, progress and
        // completeness checks below are then skipped.
        long total = entity.getContentLength();
        request.totalSize = total;

        File file = new File(writer.filePath);
        // The temp file goes in the target's own directory, so the final renameTo stays within one
        // directory.
        writer.tempPath = file.getParent() + "/" + writer.name + ".tmp";
        try {
            writer.outputStream = new FileOutputStream(writer.tempPath);
        } catch (IOException e) {
            throw new DownloadException(this, 4, "cannot write " + writer.tempPath, e);
        }
        // This runs after the temp file is opened, so a code-6 failure still goes through run's
        // finally, which deletes that file.
        if (total > 0 && file.getParentFile().getUsableSpace() < total) {
            throw new DownloadException(this, 6, "not enough space for " + total + " bytes");
        }
        service.onDownloadStart(writer.fileName, 0, total);

        try {
            in = entity.getContent();
        } catch (IOException e) {
            throw new DownloadException(this, 3, "cannot read: " + writer.url, e);
        }
        byte[] buffer = new byte[8192];
        long bytesSoFar = 0;
        while (true) {
            // Checking before each read lets a cancel take effect within one 8192-byte buffer.
            checkCancel();
            int n;
            try {
                n = in.read(buffer);
            } catch (IOException e) {
                throw new DownloadException(this, 9, "connection broken: " + writer.url, e);
            }
            if (n < 0) {
                break;
            }
            try {
                writer.outputStream.write(buffer, 0, n);
            } catch (IOException e) {
                throw new DownloadException(this, 5, "cannot write " + writer.tempPath, e);
            }
            bytesSoFar += n;
            request.downloadedBytes = bytesSoFar;
            // Whole percent: with a total of 1,000,000, 8,192 bytes give 0 and 16,384 give 1.
            // Listeners hear only when this number changes, not on every buffer.
            int progress = total > 0 ? (int) (100 * bytesSoFar / total) : 0;
            if (progress != writer.progress) {
                writer.progress = progress;
                service.onUpdateProgress(bytesSoFar, total);
            }
        }
        // Code 9 also covers a stream that ends early, e.g. 600,000 of 1,000,000 bytes.
        if (total > 0 && bytesSoFar != total) {
            throw new DownloadException(this, 9, "connection broken at " + bytesSoFar + " of " + total);
        }
        try {
            writer.outputStream.close();
        } catch (IOException e) {
            throw new DownloadException(this, 5, "cannot write " + writer.tempPath, e);
        }
        // Set to null after a successful close so run's finally does not close it again.
        writer.outputStream = null;
        // Code 5 if the rename fails; run then deletes the temp file.
        if (!new File(writer.tempPath).renameTo(file)) {
            throw new DownloadException(this, 5, "cannot rename " + writer.tempPath);
        }
        writer.finished = true;
    }
}
