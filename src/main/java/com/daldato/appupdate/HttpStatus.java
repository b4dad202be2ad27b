/*
 * Treats status codes 400 through 599, client and server errors, as errors.
 */
package com.daldato.appupdate;

/**
 * HTTP请求访问返回状态码
 */
public class HttpStatus {
    public static boolean isErrorStatus(int statusCode) {
        return (statusCode >= 400 && statusCode < 600);
    }
}
