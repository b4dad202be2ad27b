/*
 * Logs a WebDialog's loading progress and calls its onPageLoaded each time progress is reported as
 * 100.
 */
package com.es.exchange.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.es.common.AppConstants;
import com.es.common.Logger;

class WebDialogChromeClient extends WebChromeClient {

	final WebDialog host;
	
	WebDialogChromeClient(WebDialog dialog) {
		this.host = dialog;
	}

	public void onProgressChanged(WebView view, int progress) {
		
		Logger.debug(
				AppConstants.LOG_TAG,
                "Webview loading progress: " + progress);
		if (progress == 100) {
			this.host.onPageLoaded();
		}
	}

}
