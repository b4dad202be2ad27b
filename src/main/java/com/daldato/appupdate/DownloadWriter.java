/*
 * Holds the write state for one download, built from a DownloadRequest: it copies the URL and file
 * name, cleans the name with DownloadTask.sanitizeName, and places the file under the owner's save
 * path plus the request's relative path.
 */
package com.daldato.appupdate;

import java.io.FileOutputStream;

class DownloadWriter {
    final DownloadTask owner;
    public String url;
    public String tempPath;
    public FileOutputStream outputStream;
    public int progress;
    public int retryCount;
    public boolean paused;
    public String fileName;
    public String filePath;
    public String name;
    public boolean finished;

    public DownloadWriter(DownloadTask owner, DownloadRequest request) {
        this.owner = owner;
        paused = false;
        retryCount = 0;
        progress = 0;
        finished = false;
        name = DownloadTask.sanitizeName(request.name);
        url = request.url;
        fileName = request.fileName;
        String rootPath = PathUtil.buildPath(owner.savePath, request.relativePath);
        // The file name is appended directly, with no separator added here, so the directory
        // string from buildPath decides where the file lands.
        filePath = rootPath + fileName;
    }
}
