/*
 * Click listener for a row's action button. It calls handleItemClick with clickDownload true, so
 * an actionModel 0 item downloads directly instead of showing the detail dialog. The row position
 * is passed both as the request index and as actionSource.
 */
package com.es.exchange.view;

import android.view.View;

import com.es.model.AppInfo;
import com.es.exchange.controller.ExchangeActions;
import com.es.exchange.controller.ItemRequest;

class ItemButtonListener implements View.OnClickListener
{
	final ExchangeListAdapter adapter;
	private final AppInfo item;
	private final int position;

	ItemButtonListener(ExchangeListAdapter adapter, AppInfo item, int position)
	{
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		ExchangeActions.handleItemClick(new ItemRequest(this.item, this.position),
				this.adapter.context, this.adapter.config, this.position, true);
	}
}
