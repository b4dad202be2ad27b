package com.daldato.dxservice.stat;

/**
 * 一次上传的事件: JSON 数组文本和其中最后一条的 id。
 */
final class EventBatch {

    /**
     * The table this batch was read from.
     */
    final EventTable table;

    private final String data;

    /**
     * Id of the last event included in data.
     */
    private final long lastId;

    EventBatch(EventTable table, String data, long lastId) {
        this.table = table;
        this.data = data;
        this.lastId = lastId;
    }

    public String getData() {
        return data;
    }

    public long getLastId() {
        return lastId;
    }
}
