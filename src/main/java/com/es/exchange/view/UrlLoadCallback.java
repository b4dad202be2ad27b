/*
 * Handles the fallback load for ExchangeWebActivity. A null item list finishes the activity. Any
 * other result loads a fixed URL into its WebView, ignoring the result code and the items
 * themselves.
 */
package com.es.exchange.view;

import android.text.TextUtils;

import com.es.exchange.controller.LoadCallback;

import java.util.List;

class UrlLoadCallback implements LoadCallback
{
	final ExchangeWebActivity activity;

	UrlLoadCallback(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onLoaded(int resultCode, List items)
	{
		if (items == null)
		{
			this.activity.finish();
			return;
		}
		this.activity.url = "http://developer.android.com";
		if (!TextUtils.isEmpty(this.activity.url))
		{
			this.activity.webView.loadUrl(this.activity.url);
		}
		else
		{
			this.activity.finish();
		}
	}
}
