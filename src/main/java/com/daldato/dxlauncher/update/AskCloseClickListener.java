/*
 * Dialog button listener that finishes the DownloadAskActivity it was built with, so pressing that
 * button closes the whole ask screen.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class AskCloseClickListener implements DialogInterface.OnClickListener {
	private final DownloadAskActivity activity;
	
	AskCloseClickListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
