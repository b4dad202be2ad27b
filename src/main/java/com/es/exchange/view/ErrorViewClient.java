/*
 * Reports WebView load errors for a WebDialog as a short toast that puts Oh no! before the error
 * description.
 */
package com.es.exchange.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ErrorViewClient extends WebViewClient {

	final WebDialog host;
	
	ErrorViewClient(WebDialog dialog) {
		this.host = dialog;
	}

	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Toast.makeText(this.host.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	}

}
