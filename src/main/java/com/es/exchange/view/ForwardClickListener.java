/*
 * Click listener for the web screen's forward button. It moves the WebView forward only when there
 * is forward history.
 */
package com.es.exchange.view;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{
	final ExchangeWebActivity activity;

	ForwardClickListener(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (this.activity.webView.canGoForward())
			this.activity.webView.goForward();
	}
}
