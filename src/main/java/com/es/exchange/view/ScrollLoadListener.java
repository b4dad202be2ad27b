/*
 * Loads more pages for a ListFooterManager when scrolling stops near the bottom. It first switches
 * the footer to a spinner with loading text, and results go to NextPageCallback.
 */
package com.es.exchange.view;

import android.view.View;
import android.widget.AbsListView;

import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.LoadCallback;
import com.es.view.resource.StringIds;

public class ScrollLoadListener implements AbsListView.OnScrollListener {
	
	ExchangeRequest controller;
	final ListFooterManager owner;
	private boolean atEnd;
	
	public ScrollLoadListener(ListFooterManager view, ExchangeRequest req) {
		this.owner = view;
		this.atEnd = false;
		this.controller = req;
	}

	public void loadNextPage() {
		
		LoadCallback nextPageCallback = new NextPageCallback(this);
		
        this.controller.more = true;
        
        // Raised to at least 1 and then incremented, so after startLoading resets pageIndex to 0,
        // the first request is page 2.
        if (this.controller.pageIndex < 1) {
        	this.controller.pageIndex = 1;
        }
        this.controller.pageIndex++;

        this.controller.load(this.owner.context, nextPageCallback);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// All items fit from the top, so atEnd is set. It is never cleared here, so scroll loading
		// then stays off.
		if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
				this.atEnd = true;
				return;
			}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (!this.atEnd) {
			if (this.owner.footerIcon.getVisibility() != View.VISIBLE) {
				this.owner.footerIcon.setVisibility(View.VISIBLE);
				this.owner.footerText.setText(StringIds.loading(this.owner.context));
			}
			
			// Same trigger as ListScrollListener: the list is idle and the last visible position
			// is within 2 of the count, for example 10 of 12.
			if((Math.abs(this.owner.listView.getLastVisiblePosition() - this.owner.listView.getCount()) <= 2)
					&&  (scrollState == SCROLL_STATE_IDLE)){
				this.loadNextPage();
			}
		}
	}

}
