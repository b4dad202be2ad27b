/*
 * Wraps a load callback. Result code 1 delivers the items at once and then starts a second
 * LoaderThread with no callback. Any other code starts a new LoaderThread for the same config and
 * hands it the wrapped callback.
 */
package com.es.exchange.controller;

import java.util.List;

class DataCallback implements LoadCallback
{
	private final LoadCallback callback;
	final ExchangeRequest config;

	DataCallback(ExchangeRequest config, LoadCallback callback)
	{
		this.config = config;
		this.callback = callback;
	}

	@Override
	public void onLoaded(int resCode, List items)
	{
		if (resCode == 1)
		{
			this.callback.onLoaded(resCode, items);
			new LoaderThread(this.config, null, 0).start();
		}
		else
		{
			new LoaderThread(this.config, this.callback, 0).start();
		}
	}
}
