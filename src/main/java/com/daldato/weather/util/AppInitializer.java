/*
 * Sets AppConfig.databaseDir and makes sure the extra.db file there is present at user version 3
 * by copying the bundled raw resource R.raw.extra. A missing file is copied; an existing file
 * below version 3 is deleted and copied again; otherwise the file is left as it is. Any exception
 * is printed and swallowed, so init never throws. In debug mode it also logs the resulting version
 * and the elapsed time.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.daldato.weather.R;
import com.daldato.weather.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppInitializer {
    public static void init(Context context) {
        // The trailing slash matters because every user of databaseDir appends "extra.db"
        // directly.
        AppConfig.databaseDir = context.getDatabasePath("extra.db").getParent() + "/";
        long t = 0;
        if (AppConfig.debugMode) {
            t = SystemClock.uptimeMillis();
        }
        try {
            File dir = new File(AppConfig.databaseDir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            String extraDB = AppConfig.databaseDir + "extra.db";
            File f = new File(extraDB);
            if (!f.exists()) {
                FileOutputStream fos = new FileOutputStream(extraDB);

                byte[] buffer = new byte[8192];
                int count;
                InputStream is = context.getResources().openRawResource(R.raw.extra);
                try {
                    // Copies until read returns 0 or -1. The finally block closes both streams
                    // even if a write fails.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                    is.close();
                }

                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(extraDB, null);
                // Stamping version 3 on the fresh copy is what makes the version check below skip
                // the copy on the next launch.
                db.setVersion(3);
                db.close();
            } else {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(extraDB, null);
                if (db.getVersion() < 3) {
                    // The handle is closed before the file is deleted and replaced, so no open
                    // connection points at the old file.
                    db.close();
                    
                    f.delete();
                    FileOutputStream fos = new FileOutputStream(extraDB);

                    byte[] buffer = new byte[8192];
                    int count;
                    InputStream is = context.getResources().openRawResource(R.raw.extra);
                    try {
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                        is.close();
                    }

                    db = SQLiteDatabase.openOrCreateDatabase(extraDB, null);
                    db.setVersion(3);
                    db.close();
                } else {
                    db.close();
                }
            }

            if (AppConfig.debugMode) {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(extraDB, null);
                Log.i("Launcher.ExtraData", "Extra Database Version: " + db.getVersion());
                db.close();
            }
        } catch (Exception e) {
            // A failed copy can leave a partial file behind. A later launch only replaces it if
            // its version reads below 3.
            e.printStackTrace();
        }

        if (AppConfig.debugMode) {
            Log.d("Launcher.ExtraData", "initExtraDB in "
                    + (SystemClock.uptimeMillis() - t) + "ms");
        }
    }
}
