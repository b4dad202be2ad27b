/*
 * Looks up one day's row in the almanac_backup table of the extra database and turns its
 * dot-separated "appropriate" and "inappropriate" text into entries on a DayRecord. The record
 * always comes back with its date set, even for an empty date, a missing row or an error. The
 * database and cursor are opened and closed on every call. The file path is built from
 * AppConfig.databaseDir, which AppInitializer.init fills in, so init has to run first.
 */
package com.daldato.weather.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daldato.weather.config.AppConfig;
import com.daldato.weather.model.DayRecord;

import java.io.File;

public class AlmanacQuery {

    /**
     * Closes the handle if there is one and swallows any error, so the finally block in
     * queryAlmanac cannot throw while cleaning up.
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {

            }
        }
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
    }

    public static DayRecord queryAlmanac(String date) {
        Cursor cursor = null;
        DayRecord record = new DayRecord();
        record.date = date;
        if (date == null || date.length() == 0) {
            return record;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.databaseDir + "extra.db"), null);
            String sql = "select * from almanac_backup where almanac_date=?";
            if (AppConfig.debugMode) {
                Log.d("almanac", "sql: " + sql);
            }

            // The date is trimmed for the query, but the record keeps the untrimmed value passed
            // in.
            cursor = db.rawQuery(sql, new String[] { date.trim() });
            if (cursor != null && cursor.moveToFirst()) {
                record.date = date;
                String p = cursor.getString(cursor.getColumnIndex("appropriate"));
                String inp = cursor.getString(cursor.getColumnIndex("inappropriate"));

                if (p != null) {
                    // The split uses a literal dot. For example, "xyz.abcd" gives "xyz", which is
                    // added whole, and "abcd", which is added as "ab" then "cd". Empty or blank
                    // pieces are skipped. Lengths are measured on the untrimmed piece.
                    String[] ps = p.split("\\.");
                    for (int i = 0; i < ps.length; i++) {
                        if (ps[i] != null && !ps[i].trim().equals("")) {
                            // A long piece adds two entries, so it needs a count below 5. A short
                            // piece adds one, so it needs a count below 6. Pieces that fail their
                            // limit are dropped, and later pieces are still tried.
                            if (ps[i].length() > 3 && record.properCount() < 5) {
                                record.addProper(ps[i].substring(0, 2));
                                record.addProper(ps[i].substring(2, ps[i].length()));
                            } else if (ps[i].length() <= 3 && record.properCount() < 6) {
                                record.addProper(ps[i]);
                            }
                        }
                    }
                }

                if (inp != null) {
                    String[] inps = inp.split("\\.");
                    for (int i = 0; i < inps.length; i++) {
                        if (inps[i] != null && !inps[i].trim().equals("")) {
                            if (inps[i].length() > 3 && record.inproperCount() < 5) {
                                record.addInproper(inps[i].substring(0, 2));
                                record.addInproper(inps[i].substring(2, inps[i].length()));
                            } else if (inps[i].length() <= 3 && record.inproperCount() < 6) {
                                record.addInproper(inps[i]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors, including a missing table or column, are logged only in debug mode. The
            // caller still gets the partly filled record.
            if (AppConfig.debugMode) {
                Log.w("almanac", e);
            }
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return record;
    }

}
