package com.daldato.dxservice.stat;

/**
 * Counters for the interface named by wifi.interface, or eth0.
 */
final class WifiStats extends NetStats {

    WifiStats(NetInfoService service) {
        super(service);
    }
}
