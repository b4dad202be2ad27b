/*
 * Does a prefix search of the cityname table in extra.db. It matches the English name or short
 * code first and, only if that finds no rows, the Chinese name or short code. Each row becomes a
 * HashMap with the keys city_cn, city_en, city_short, id and province_cn, collected in a Vector in
 * rowid order. An empty Vector is returned when the database cannot be opened or a query fails.
 * The database is opened and closed on every call.
 */
package com.daldato.weather.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daldato.weather.config.AppConfig;

import java.util.HashMap;
import java.util.Vector;

public class CitySearchUtils {
    private static String TAG = "CheckOutCityUtils";
    
    /**
     * Returns null instead of throwing when opening fails, and searchCities treats null as "no
     * results".
     */
    private static SQLiteDatabase openExtraDatabase() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(AppConfig.databaseDir + "extra.db", null);
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        return db;
    }

    public static Vector searchCities(String key) {
        Cursor cursorCity = null;
        Vector cityList = new Vector();
        SQLiteDatabase db;

        db = openExtraDatabase();
        if (db == null) {
            if (cursorCity != null) {
                cursorCity.close();
            }
            if (db != null) {
                db.close();
            }
            return cityList;
        }

        try {
            String strEn = "select distinct(city_cn),city_en,city_short,rowid," + " province_cn from cityname where city_en like ?"
                    + " or city_short like ? order by rowid";
            String strCn = "select distinct(city_cn),city_en,city_short,rowid, province_cn "
                    + "from cityname where city_cn like ? or city_short like ?"
                    + " order by rowid";
            // Both queries share these two arguments. Appending % makes LIKE a prefix match, so
            // "bei" becomes "bei%". Any % or _ inside the key still acts as a wildcard, and a null
            // key becomes the text "null%".
            String[] args = new String[] { key + "%", key + "%" };
            cursorCity = db.rawQuery(strEn, args);
            // The Chinese-name query runs only when the English query returns nothing, so results
            // never mix rows from both queries.
            if ((cursorCity == null) || (cursorCity.getCount() == 0)) {
                if (cursorCity != null) {
                    cursorCity.close();
                }
                cursorCity = db.rawQuery(strCn, args);
            }
            
            if (cursorCity.getCount() > 0) {
                if (cursorCity.moveToFirst()) {
                    int cityCNindex, cityENindex, cityShortindex, rowIdIndex, indexPROVINCE_CN;
                    try {
                        cityCNindex = cursorCity
                                .getColumnIndexOrThrow("city_cn");
                        cityENindex = cursorCity
                                .getColumnIndexOrThrow("city_en");
                        cityShortindex = cursorCity
                                .getColumnIndexOrThrow("city_short");
                        rowIdIndex = cursorCity.getColumnIndex("rowid");
                        indexPROVINCE_CN = cursorCity
                                .getColumnIndex("province_cn");
                    } catch (IllegalArgumentException ex) {
                        cityCNindex = 0;
                        cityENindex = 1;
                        cityShortindex = 2;
                        rowIdIndex = cursorCity.getColumnIndex("rowid");
                        indexPROVINCE_CN = 4;
                    }
                    do {
                        HashMap city = new HashMap();
                        city.put("city_cn",
                                cursorCity.getString(cityCNindex));
                        city.put("city_en",
                                cursorCity.getString(cityENindex));
                        city.put("city_short",
                                cursorCity.getString(cityShortindex));
                        // The rowid is stored as a string under the key "id".
                        city.put("id",
                                cursorCity.getString(rowIdIndex));
                        city.put("province_cn",
                                cursorCity.getString(indexPROVINCE_CN));

                        cityList.add(city);
                    } while (cursorCity.moveToNext());
                }
            }
        } catch (Exception e) {
            // Rows already added stay in the returned Vector when a later row fails.
            Log.w(TAG, e);
        } finally {
            if (cursorCity != null) {
                cursorCity.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return cityList;
    }
    
}
