/*
 * Closes the owning DownloadAskActivity whenever the dialog it is attached to is cancelled, so the
 * ask screen ends too.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class AskCancelListener implements DialogInterface.OnCancelListener {
	private final DownloadAskActivity activity;
	
	AskCancelListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
