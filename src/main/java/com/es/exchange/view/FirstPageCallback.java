/*
 * Receives the first page for a ListFooterManager: it hides the loader if one was given and, on
 * any nonzero result, stores the items unfiltered and calls startLoading(0).
 */
package com.es.exchange.view;

import java.util.List;

import com.es.exchange.controller.LoadCallback;

class FirstPageCallback implements LoadCallback {
	
	final ListFooterManager owner;
	private final LoadingIndicator progress;
	
	FirstPageCallback(ListFooterManager view, LoadingIndicator loader) {
		this.owner = view;
		this.progress = loader;
	}

	public void onLoaded(int resultCode, List items) {
		
		if(this.progress != null) {
			this.progress.hide();
		}
		
		if(resultCode != 0) {
			
			owner.items = items;			
			this.owner.startLoading(0);
			
		}
	}

}
