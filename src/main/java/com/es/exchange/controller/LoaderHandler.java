/*
 * Handler that turns a loader's message into a callback. A null message or payload reports code 0
 * with null items. Otherwise the payload list is reported with code 1, after being logged in debug
 * mode. With no callback on the loader, the message is dropped.
 */
package com.es.exchange.controller;

import android.os.Handler;
import android.os.Message;

import com.es.common.AppConstants;

import java.util.List;

class LoaderHandler extends Handler
{
	final LoaderThread loader;

	LoaderHandler(LoaderThread loader)
	{
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (this.loader.callback != null)
		{
			if ((msg == null) || (msg.obj == null))
			{
				this.loader.callback.onLoaded(0, null);
			}
			else
			{
				List items = (List) msg.obj;
				if (AppConstants.DEBUG_MODE)
				{
					ExchangeRequest.logItems(this.loader.request, items);
				}
				this.loader.callback.onLoaded(1, items);
			}
		}
	}
}
