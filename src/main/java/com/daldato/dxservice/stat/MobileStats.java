package com.daldato.dxservice.stat;

/**
 * Counters for the interface whose /proc line starts with rmnet0.
 */
final class MobileStats extends NetStats {

    MobileStats(NetInfoService service) {
        super(service);
    }
}
