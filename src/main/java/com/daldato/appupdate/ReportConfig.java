/*
 * Connect and read timeouts, in milliseconds, that Utils.createClient applies to each HTTP client.
 */
package com.daldato.appupdate;

/**
 * 升级模块网络请求的超时设置
 */
public class ReportConfig {
    int connectTimeout = 20000;
    int socketTimeout = 30000;
}
