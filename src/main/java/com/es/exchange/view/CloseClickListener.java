/*
 * Click listener for the web screen's close button that finishes ExchangeWebActivity, whatever
 * page is showing.
 */
package com.es.exchange.view;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final ExchangeWebActivity activity;

	CloseClickListener(ExchangeWebActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.finish();
	}
}
