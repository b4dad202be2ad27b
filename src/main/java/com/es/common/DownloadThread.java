package com.es.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.es.exchange.controller.ReportThread;
import com.es.view.resource.LayoutIds;
import com.es.view.resource.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** Downloads one APK with a progress notification, hands it to the installer and sends the report. */
class DownloadThread extends Thread {

	final DownloadingService service;
	private final Context context;
	private final String name;
	private final String url;
	private final String reportLog;
	private final int notificationId;
	private Notification notification;
	private RemoteViews views;

	DownloadThread(DownloadingService service, Context context, String name, String url, String reportLog) {
		this.service = service;
		this.context = context;
		this.name = name;
		this.url = url;
		this.reportLog = reportLog;
		// The same URL always reuses the same notification. Different URLs whose hashes match
		// would share one.
		this.notificationId = url.hashCode();
	}

	private void showProgress(int progress) {
		// The bar's maximum is 100, so progress is a percentage.
		this.views.setProgressBar(ViewIds.notificationProgressBar(this.context), 100, progress, false);
		this.views.setTextViewText(ViewIds.notificationProgressText(this.context), progress + "%");
		this.service.notificationManager.notify(this.notificationId, this.notification);
	}

	private File download() throws IOException {
		File dir;
		if (DeviceUtils.isExternalStorageReady()) {
			dir = new File(Environment.getExternalStorageDirectory(), "download");
		} else {
			dir = this.context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the URL's MD5, so downloading the same URL again overwrites the
		// earlier file.
		File file = new File(dir, FormatUtils.md5(this.url) + ".apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Any non-200 reply becomes an IOException and ends in the failure notification.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; the bar then stays at 0 until the
			// download ends.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// The notification is refreshed only after at least 5 more points, e.g. 0, 5, 10,
				// at most about 20 updates.
				if (total > 0 && (int) (done * 100 / total) >= shown + 5) {
					shown = (int) (done * 100 / total);
					showProgress(shown);
				}
			}
		} finally {
			if (out != null) {
				// An exception from close here propagates as a failed download.
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// the installer runs in another process and reads the file itself
		file.setReadable(true, false);
		return file;
	}

	private void sendReport() {
		if (FormatUtils.isEmpty(this.reportLog)) {
			return;
		}
		try {
			// run() is called directly, so the report is sent on this thread after the installer
			// was launched.
			new ReportThread(new JSONObject(this.reportLog)).run();
		} catch (JSONException e) {
			Logger.e(this.service.logTag, "bad report log: " + this.reportLog);
		}
	}

	@Override
	public void run() {
		this.notification = new Notification(android.R.drawable.stat_sys_download, this.name,
				System.currentTimeMillis());
		// Ongoing while downloading. On failure the flags are replaced so the user can dismiss it.
		this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
		this.views = new RemoteViews(this.context.getPackageName(), LayoutIds.downloadNotification(this.context));
		this.views.setTextViewText(ViewIds.notificationTitle(this.context), this.name);
		this.notification.contentView = this.views;
		this.notification.contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(), 0);
		showProgress(0);
		try {
			File file = download();
			// The progress notification is removed before the installer opens.
			this.service.notificationManager.cancel(this.notificationId);
			Logger.log(this.service.logTag, "Downloaded " + this.url + " to " + file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
			sendReport();
		} catch (IOException e) {
			Logger.e(this.service.logTag, "Download failed: " + this.url + " " + e);
			this.notification.flags = Notification.FLAG_AUTO_CANCEL;
			this.notification.icon = android.R.drawable.stat_sys_warning;
			this.views.setTextViewText(ViewIds.notificationProgressText(this.context), "\u4e0b\u8f7d\u5931\u8d25");
			this.service.notificationManager.notify(this.notificationId, this.notification);
		}
		// Reached after success and after IOException, so the URL leaves the active list either
		// way.
		this.service.onDownloadFinished(this.url);
	}
}
