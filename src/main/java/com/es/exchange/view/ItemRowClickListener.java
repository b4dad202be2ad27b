/*
 * Click listener for a whole list row. If the adapter has a clickListener, the item goes only
 * there. Otherwise handleItemClick runs with clickDownload false.
 */
package com.es.exchange.view;

import android.view.View;

import com.es.model.AppInfo;
import com.es.exchange.controller.ExchangeActions;
import com.es.exchange.controller.ItemRequest;

class ItemRowClickListener implements View.OnClickListener
{
	final ExchangeListAdapter adapter;
	private final AppInfo item;
	private final int position;
	/**
	 * Holds the spanForMode value, for example 2 for display mode 7, and is sent as actionSource.
	 */
	private final int displayMode;

	ItemRowClickListener(ExchangeListAdapter adapter, AppInfo item, int position, int displayMode)
	{
		this.adapter = adapter;
		this.item = item;
		this.position = position;
		this.displayMode = displayMode;
	}

	@Override
	public void onClick(View v)
	{
		if (this.adapter.clickListener != null)
		{
			this.adapter.clickListener.onItemClick(this.item);
		}
		else
		{
			ExchangeActions.handleItemClick(new ItemRequest(this.item, this.position),
					this.adapter.context, this.adapter.config, this.displayMode, false);
		}
	}
}
