/*
 * Two-level cache: a lookup checks the in-memory map first, then the file for the url, and a
 * decoded file is promoted into memory. Files are named by FormatUtils.md5 of the url inside the
 * cache subfolder, so any url maps to a plain file name. Every access is synchronized on the
 * class.
 */
package com.es.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Icons by url: in memory, and as files in the app's cache folder. */
public class ImageCache {

	private static final Map memory = new HashMap();

	public static synchronized Drawable getCached(Context context, String url) {
		if (FormatUtils.isEmpty(url)) {
			return null;
		}
		Drawable d = (Drawable) memory.get(url);
		if (d == null) {
			File file = cacheFile(context, url);
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A file that cannot be decoded yields null and is not stored in memory.
				if (bm != null) {
					d = new BitmapDrawable(context.getResources(), bm);
					memory.put(url, d);
				}
			}
		}
		return d;
	}

	static synchronized void put(Context context, String url, byte[] data, Drawable d) {
		memory.put(url, d);
		try {
			FileOutputStream out = new FileOutputStream(cacheFile(context, url));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.w(AppConstants.LOG_TAG, "could not cache icon " + url + ": " + e);
		}
	}

	private static File cacheFile(Context context, String url) {
		File dir = new File(context.getCacheDir().getAbsolutePath() + AppConstants.CACHE_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, FormatUtils.md5(url));
	}
}
