/*
 * Holds a context and an ExchangeRequest. On attach, it passes them, the progress container and
 * the ListView to a new ListFooterManager, which it does not keep. The two-argument constructor
 * replaces a null config with a fresh one and forces layoutType 7. The one-argument constructor
 * leaves the request's default layout.
 */
package com.es.exchange.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.es.exchange.controller.ExchangeRequest;

public class ExchangeViewManager
{
	Context context;
	AppConfig adapterHolder = null;
	ContentHolder contentHolder = null;
	private int timeoutMs = 8000;
	private ExchangeRequest config;

	public ExchangeViewManager(Context context)
	{
		this.context = context;
		this.config = new ExchangeRequest();
	}

	public ExchangeViewManager(Context context, ExchangeRequest config)
	{
		this.context = context;
		if (config == null)
		{
			this.config = new ExchangeRequest();
		}
		else
		{
			this.config = config;
		}
		this.config.layoutType = 7;
	}

	public void attach(ViewGroup viewOfProgressBar, ListView listView)
	{
		attachWithListener(viewOfProgressBar, listView, null);
	}

	public void attachWithListener(ViewGroup viewOfProgressBar, ListView listView, ItemActionHandler itemListener)
	{
		new ListFooterManager(this.context, viewOfProgressBar, listView, this.config, itemListener);
	}
}
