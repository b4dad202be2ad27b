/*
 * Loads more pages for a ListDialog when scrolling stops near the bottom; it shows the dialog's
 * footer and sends results to DialogPageCallback.
 */
package com.es.exchange.view;

import android.view.View;
import android.widget.AbsListView;

import com.es.common.AppConstants;
import com.es.common.Logger;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.LoadCallback;

public class ListScrollListener implements AbsListView.OnScrollListener {
	
	ExchangeRequest controller;
	final ListDialog owner;
	private boolean atEnd;
	
	public ListScrollListener(ListDialog view, ExchangeRequest req) {
		this.owner = view;
		this.atEnd = false;
		this.controller = req;
	}

	public void loadNextPage() {
		
		LoadCallback nextPageCallback = new DialogPageCallback(this);
		
        this.controller.more = true;
        
        // pageIndex is raised to at least 1 and then incremented, so after attachAdapter resets it
        // to 0, the requests go to page 2, then 3.
        if (this.controller.pageIndex < 1) {
        	this.controller.pageIndex = 1;
        }
        this.controller.pageIndex++;

        this.controller.load(this.owner.context, nextPageCallback);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// When every item fits from the top, atEnd is set. Nothing in this class clears it, so
		// later scroll-state changes are ignored.
		if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
				this.atEnd = true;
				return;
			}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (!this.atEnd) {
			if (this.owner.loadingView.getVisibility() != View.VISIBLE) {
				this.owner.loadingView.setVisibility(View.VISIBLE);
				this.owner.loadingView.setClickable(false);
			}
			
			// Loads when the list is idle and the last visible position is within 2 of the count;
			// with a count of 12, it loads at last visible 10 but not at 9.
			if((Math.abs(this.owner.listView.getLastVisiblePosition() - this.owner.listView.getCount()) <= 2)
					&&  (scrollState == SCROLL_STATE_IDLE)){
				Logger.info(
                        AppConstants.LOG_TAG,
                        "requesting next page...");
				this.loadNextPage();
			}
		}
	}

}
