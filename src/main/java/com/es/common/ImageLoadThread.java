/*
 * Downloads the bytes at the url on its own thread and decodes them into a drawable. When asked
 * to, it also writes them through ImageCache. It then posts an IconSetter to the main looper to
 * show the result. The constructor tags the view with the url, so a later load for the same view
 * replaces the tag and IconSetter drops this load's result.
 */
package com.es.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads an icon and shows it in the ImageView if the view still wants that url. */
public class ImageLoadThread extends Thread {

	private final Context context;
	final ImageView imageView;
	final String url;
	private final boolean cache;
	/**
	 * Bound to the main looper, so posts reach the UI thread whichever thread built this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoadThread(Context context, ImageView imageView, String url) {
		this(context, imageView, url, false);
	}

	public ImageLoadThread(Context context, ImageView imageView, String url, boolean cache) {
		this.context = context;
		this.imageView = imageView;
		this.url = url;
		this.cache = cache;
		if (imageView != null) {
			imageView.setTag(url);
		}
	}

	@Override
	public void run() {
		// Nothing is loaded for a missing view or an empty url.
		if (this.imageView == null || FormatUtils.isEmpty(this.url)) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(this.url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode are neither cached nor shown.
			if (bm == null) {
				Logger.w(AppConstants.LOG_TAG, "not an image: " + this.url);
				return;
			}
			Drawable d = new BitmapDrawable(this.context.getResources(), bm);
			if (this.cache) {
				ImageCache.put(this.context, this.url, data, d);
			}
			this.handler.post(new IconSetter(this, d));
		} catch (Exception e) {
			Logger.w(AppConstants.LOG_TAG, "icon load failed: " + this.url + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
