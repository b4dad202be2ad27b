/*
 * Callback that receives the AppInfo of a tapped list row in place of the default row click
 * handling.
 */
package com.es.exchange.controller;

import com.es.model.AppInfo;

public interface ItemClickListener
{
	void onItemClick(AppInfo item);
}
