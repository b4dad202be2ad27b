/*
 * Hands WebView downloads for a WebDialog to another app: only the URL is used, wrapped in an
 * ACTION_VIEW intent started from the dialog's context.
 */
package com.es.exchange.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {

	final WebDialog host;
	
	DownloadStartListener(WebDialog dialog) {
		this.host = dialog;
	}

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype,
			long contentLength) {
		
		Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        this.host.context.startActivity(intent); 
	}

}
