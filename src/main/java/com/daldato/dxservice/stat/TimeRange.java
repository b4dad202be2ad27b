package com.daldato.dxservice.stat;

/**
 * 一天中的一段时间, 以分钟计 (0:00 起)。
 */
final class TimeRange {

    final EventReportAlarm alarm;

    final int start;

    final int end;

    /**
     * Values count minutes from midnight, e.g. 22:30 is 1350.
     */
    TimeRange(EventReportAlarm alarm, int start, int end) {
        this.alarm = alarm;
        this.start = start;
        this.end = end;
    }
}
