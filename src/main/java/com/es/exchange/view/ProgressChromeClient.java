/*
 * Chrome client that copies each WebView load progress update, from 0 to 100, onto the activity's
 * progress bar.
 */
package com.es.exchange.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient
{
	final ExchangeWebActivity activity;

	ProgressChromeClient(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		this.activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
