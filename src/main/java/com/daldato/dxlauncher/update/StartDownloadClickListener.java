/*
 * Starts the update download: the ask activity first runs saveNoAskAndFinish, then the shared
 * UpdateManager singleton begins downloading.
 */
package com.daldato.dxlauncher.update;

import android.view.View;

import com.daldato.appupdate.UpdateManager;

class StartDownloadClickListener implements View.OnClickListener {
	private final DownloadAskActivity activity;
	
	StartDownloadClickListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.saveNoAskAndFinish();
		UpdateManager.getInstance(activity.getApplicationContext()).startDownload();
	}
}
