package com.daldato.dxservice.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 一种事件 (实时 "r" 或离线 "o") 的 SQLite 表。
 */
final class EventTable {

    private final Context context;

    private final String type;

    private final ReentrantLock lock = new ReentrantLock();

    private SQLiteDatabase db;

    public EventTable(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Opens lazily, once per table, and is synchronized so concurrent first calls share one
     * handle. Each type gets its own file, e.g. dxstat_r.db.
     */
    private synchronized SQLiteDatabase getDb() {
        if (db == null) {
            db = context.openOrCreateDatabase("dxstat_" + type + ".db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
        }
        return db;
    }

    public boolean insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        return getDb().insert("events", null, values) != -1;
    }

    public boolean isEmpty() {
        return DatabaseUtils.queryNumEntries(getDb(), "events") == 0;
    }

    /**
     * 上传前加锁, 同一张表一次只有一个上传
     */
    public void open() {
        lock.lock();
    }

    /**
     * Must be called by the thread that called open, or ReentrantLock throws.
     */
    public void close() {
        lock.unlock();
    }

    /**
     * Returns null when the table is empty. Rows are read oldest first and joined verbatim, so the
     * result is a JSON array only if every row holds one JSON value. lastId is the highest id
     * read.
     */
    public EventBatch readBatch(int max) {
        Cursor cursor = getDb().query("events", new String[] {"_id", "data"}, null, null, null, null,
                "_id", String.valueOf(max));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder("[");
            long lastId;
            do {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(cursor.getString(1));
                lastId = cursor.getLong(0);
            } while (cursor.moveToNext());
            sb.append(']');
            return new EventBatch(this, sb.toString(), lastId);
        } finally {
            cursor.close();
        }
    }

    /**
     * AUTOINCREMENT ids only grow, so rows inserted after readBatch are never removed here.
     */
    public void deleteBatch(long lastId) {
        getDb().delete("events", "_id <= ?", new String[] {String.valueOf(lastId)});
    }
}
