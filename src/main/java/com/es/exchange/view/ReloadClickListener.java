/*
 * Click listener for the web screen's reload button that reloads the WebView's current page.
 */
package com.es.exchange.view;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{
	final ExchangeWebActivity activity;

	ReloadClickListener(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.webView.reload();
	}
}
