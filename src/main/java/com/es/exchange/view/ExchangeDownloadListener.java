/*
 * Turns a download started in the web view into an ACTION_VIEW intent for the same URL, so another
 * app handles it. The header, type and length arguments are ignored.
 */
package com.es.exchange.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class ExchangeDownloadListener implements DownloadListener {

	final ExchangeWebActivity activity;

	ExchangeDownloadListener(ExchangeWebActivity activity) {
		this.activity = activity;
	}

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype,
			long contentLength) {

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.activity.startActivity(intent);
	}

}
