package com.daldato.dxservice.stat;

/**
 * 流量统计的事件名
 */
final class StatKeys {

    /**
     * Passed to CoreManager.record, always with a positive byte delta.
     */
    static final String WIFI_RECEIVED = "wr";

    static final String WIFI_SENT = "ws";

    static final String MOBILE_RECEIVED = "mr";

    static final String MOBILE_SENT = "ms";
}
