/*
 * Cancel callback that finishes the DownloadAskActivity it was given, closing the ask screen when
 * its dialog is cancelled.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {

	private final DownloadAskActivity activity;
	
	ExitOnCancelListener(DownloadAskActivity act){
		activity = act;		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
