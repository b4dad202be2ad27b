package com.es.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.es.view.resource.StringIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class DownloadingService extends Service {

	NotificationManager notificationManager;

	String logTag = "Download";

	/**
	 * Shared by every instance of the service. It holds the URLs being downloaded, and onStart
	 * refuses a URL already in it.
	 */
	static ArrayList activeDownloads = new ArrayList();

	final synchronized void onDownloadFinished(String adUrl) {
		
		if (activeDownloads.contains(adUrl)) {
			activeDownloads.remove(adUrl);
		}

		// no downloads left: stop the service after a delay
		if (activeDownloads.size() < 1){
			// A new Timer is scheduled each time the list empties, 20 s after the last download
			// ends.
			new Timer().schedule(new StopServiceTask(this), 20000L);
		}
	}

	private synchronized void addActiveDownload(String adUrl) {
		
		if (!activeDownloads.contains(adUrl)) {
			activeDownloads.add(adUrl);
		}
	}

	/**
	 * True only when a process named exactly like the package has foreground importance.
	 */
	private static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningProcesses = activityManager
				.getRunningAppProcesses();
		if (runningProcesses != null) {
			String packageName = context.getPackageName();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log(logTag, "onCreate'd");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(logTag, "onDestroy'd");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// getting the information from the intent
		String adName = intent.getStringExtra("adName");
		String adUrl = intent.getStringExtra("adUrl");
		String reportLog = intent.getStringExtra("reportLog");
		Logger.log(logTag, 
				String.format("Service onStart'd: adName = %1$15s\t|\tadUrl = %2$15s\t|\treportLog = %3$15s",
						adName, adUrl, reportLog));

		// Offline: only a toast is shown and no thread is started.
		if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), StringIds.networkUnavailable(getApplicationContext()), 3).show();
			return;
		}

		synchronized (activeDownloads) {
			// A second request for a URL already downloading gets a toast instead of another
			// thread.
			if (activeDownloads.contains(adUrl)) {
				Toast.makeText(getApplicationContext(), adName + "\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49 ...", 3).show();
				return;
			}
	
			DownloadThread downloadThread = new DownloadThread(this,
					getApplicationContext(), adName,
					adUrl, reportLog);
			// The URL is registered before the thread starts, so its finish callback always finds
			// it to remove.
			addActiveDownload(adUrl);
			downloadThread.start();
		}
	}
}
