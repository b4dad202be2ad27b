/*
 * Timer job that stops the DownloadingService only when no downloads remain active, checking under
 * the activeDownloads lock.
 */
package com.es.common;

import java.util.TimerTask;

class StopServiceTask extends TimerTask {

	final DownloadingService service;

	StopServiceTask(DownloadingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		synchronized (DownloadingService.activeDownloads) {
			if (DownloadingService.activeDownloads.size() < 1) {
				this.service.stopSelf();
			}
		}
	}
}
