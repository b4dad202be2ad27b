/*
 * Close button on the progress screen that only finishes the activity, without cancelling the
 * download.
 */
package com.daldato.dxlauncher.update;

import android.view.View;

class ProgressCloseClickListener implements View.OnClickListener {
	private final DownloadProgressActivity activity;
	
	ProgressCloseClickListener(DownloadProgressActivity act){
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
