/*
 * Click listener for the web screen's back button. It moves the WebView back only when there is
 * history to return to.
 */
package com.es.exchange.view;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final ExchangeWebActivity activity;

	BackClickListener(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (this.activity.webView.canGoBack())
			this.activity.webView.goBack();
	}
}
