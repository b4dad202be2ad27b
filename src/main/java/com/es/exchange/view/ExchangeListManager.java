/*
 * Builds an adapter over a private copy of the given items and attaches it to the ListView with
 * focusable rows. New items can be appended later, and any whose status is 1 are skipped. Because
 * the list is copied, later changes to the caller's list do not affect what is shown.
 */
package com.es.exchange.view;

import android.content.Context;
import android.widget.ListView;

import com.es.model.AppInfo;
import com.es.exchange.controller.ExchangeRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExchangeListManager
{
	private int styleMode;
	private List items;
	private ExchangeListAdapter adapter;
	private ExchangeRequest config;

	public ExchangeListManager(ListView list, Context context, int itemLayoutId, boolean hasHeader, List items,
			int styleMode, ExchangeRequest config)
	{
		this.styleMode = styleMode;
		this.config = config;
		this.items = new ArrayList();
		this.items.addAll(items);
		this.adapter = new ExchangeListAdapter(context, android.R.layout.simple_list_item_checked, this.items,
				itemLayoutId, hasHeader, this.styleMode, this.config);
		list.setAdapter(this.adapter);
		list.setItemsCanFocus(true);
	}
	public void setItemListener(ItemActionHandler itemListener)
	{
		if (this.adapter != null)
		{
			this.adapter.setItemListener(itemListener);
		}
	}
	public void addItems(List items)
	{
		Iterator iterator = items.iterator();
		while (iterator.hasNext())
		{
			AppInfo item = (AppInfo) iterator.next();
			// The adapter is notified after each added item, so appending n accepted items
			// triggers n refreshes.
			if (item.status == 1)
				continue;
			this.items.add(item);
			this.adapter.notifyDataSetChanged();
		}
	}
}
