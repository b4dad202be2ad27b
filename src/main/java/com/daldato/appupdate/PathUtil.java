/*
 * Builds a directory path that ends in "/" and creates those directories on disk.
 */
package com.daldato.appupdate;

import java.io.File;

class PathUtil {

    /**
     * 拼接下载目录（以"/"结尾），目录不存在时创建
     */
    static String buildPath(String root, String relative) {
        // e.g. root "/sdcard" and relative "daldato/update" give "/sdcard/daldato/update/"; a null
        // or empty relative gives "/sdcard/".
        StringBuilder sb = new StringBuilder(root);
        if (!root.endsWith("/")) {
            sb.append('/');
        }
        if (relative != null && relative.length() > 0) {
            sb.append(relative);
            if (!relative.endsWith("/")) {
                sb.append('/');
            }
        }
        String path = sb.toString();
        // The path is returned whether or not mkdirs creates anything.
        new File(path).mkdirs();
        return path;
    }
}
