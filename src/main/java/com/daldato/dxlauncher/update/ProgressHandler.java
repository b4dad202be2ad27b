/*
 * Turns messages into changes on DownloadProgressActivity: one code closes the screen, the other
 * sets progressBar from arg1, and unknown codes are ignored.
 */
package com.daldato.dxlauncher.update;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	private final DownloadProgressActivity activity;
	
	ProgressHandler(DownloadProgressActivity act){
		activity = act;
	}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // download finished
            case 1: {
                activity.finish();
                break;
            }
            // download progress in arg1
            case 2: {
                activity.progressBar.setProgress(msg.arg1);
                break;
            }
        }
    }
}
