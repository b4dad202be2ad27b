package com.daldato.dxservice.stat;

/**
 * Last sampled byte counters. NetInfoService reads and writes them while synchronized on the
 * instance.
 */
class NetStats {

    final NetInfoService service;

    long receivedBytes;

    long sentBytes;

    NetStats(NetInfoService service) {
        this.service = service;
    }

    void reset() {
        receivedBytes = 0;
        sentBytes = 0;
    }
}
