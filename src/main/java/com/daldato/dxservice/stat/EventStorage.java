/*
 * Lazily creates and caches one EventTable per type string, so every getTable call with the same
 * key returns the same instance.
 */
package com.daldato.dxservice.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责管理存储和读取告警的table
 */
final class EventStorage {

    private final Context context;

    private final Map tables;

    public EventStorage(Context context) {
        this.context = context;
        this.tables = new HashMap();
    }

    public EventTable getTable(String type) {
        EventTable table;
        if (tables.containsKey(type)) {
            table = (EventTable)tables.get(type);
        } else {
            table = new EventTable(context, type);
            // The table is stored before it is returned, so a later call finds it through
            // containsKey.
            tables.put(type, table);
        }

        return table;
    }

}
