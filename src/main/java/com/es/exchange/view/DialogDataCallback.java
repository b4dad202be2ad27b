/*
 * Receives a ListDialog's first page: it hides the loader, and on any nonzero result filters the
 * items against those already held and attaches the adapter.
 */
package com.es.exchange.view;

import java.util.List;

import com.es.exchange.controller.LoadCallback;

class DialogDataCallback implements LoadCallback {

	final ListDialog owner;
	
	DialogDataCallback(ListDialog dialog) {
		this.owner = dialog;
	}

	public void onLoaded(int resultCode, List items) {
		
		if(this.owner.loader != null) {
			this.owner.loader.hide();
		}
		
		if(resultCode != 0) {
			this.owner.items = this.owner.filterNewItems(items);
			this.owner.attachAdapter();
		}
	}

}
