package com.es.exchange.controller;

import com.es.model.AppInfo;

public abstract interface ItemClickListener
{
	public abstract void onItemClick(AppInfo item);
}
