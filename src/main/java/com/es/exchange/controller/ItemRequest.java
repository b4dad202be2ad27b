/*
 * Pairs one promoter with its index.
 */
package com.es.exchange.controller;

import com.es.model.AppInfo;

public class ItemRequest {

	public AppInfo promoter;
	public int index = -1;
	
	public ItemRequest(AppInfo promoter, int index) {
		this.promoter = promoter;
		this.index = index;
	}
}
