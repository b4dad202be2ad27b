/*
 * Web view client for ExchangeWebActivity that keeps every link inside the same WebView. It shows
 * the activity's loading overlay when a page starts and hides it when loading finishes, refreshing
 * the back and forward buttons if navigation is shown. Load errors appear as a short toast with
 * the error description.
 */
package com.es.exchange.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ExchangeWebViewClient extends WebViewClient
{
	final ExchangeWebActivity activity;

	ExchangeWebViewClient(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loading the URL here and returning true keeps navigation in this WebView instead of
		// handing it to an outside browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		this.activity.loadingView.setVisibility(View.INVISIBLE);
		if (this.activity.exchangeConfig.showNavigation)
		{
			this.activity.updateNavButtons();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Toast.makeText(this.activity.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		this.activity.loadingView.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}
}
