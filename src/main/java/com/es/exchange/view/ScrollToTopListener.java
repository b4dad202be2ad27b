/*
 * Back-to-top footer handler: selecting the first item after any headers scrolls the
 * ListFooterManager's list to the top.
 */
package com.es.exchange.view;

import android.view.View;

class ScrollToTopListener implements android.view.View.OnClickListener {

	final NextPageCallback owner;
	
	ScrollToTopListener(NextPageCallback callback) {
		this.owner = callback;
	}

	public void onClick(View v) {
		owner.owner.owner.listView.setSelectionAfterHeaderView();
	}

}
