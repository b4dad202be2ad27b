/*
 * Dialog button handler that ignores which button fired and simply finishes the
 * DownloadAskActivity it holds.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {

	private final DownloadAskActivity activity;
	
	ExitOnClickListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
