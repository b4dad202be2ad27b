/*
 * Handles each further page for a ListFooterManager. New items are filtered, appended and
 * reported, while an empty or failed page ends paging and either turns the footer into a
 * back-to-top prompt or removes it.
 */
package com.es.exchange.view;

import android.view.View;

import com.es.common.AppConstants;
import com.es.common.Logger;
import com.es.exchange.controller.LoadCallback;
import com.es.exchange.controller.ReportThread;
import com.es.view.resource.StringIds;

import java.util.List;

class NextPageCallback implements LoadCallback {

	final ScrollLoadListener owner;

	NextPageCallback(ScrollLoadListener listener) {
		this.owner = listener;
	}

	public void onLoaded(int resultCode, List items) {

		List newItems = null;

		// A zero result leaves newItems null, which takes the same path as a page with nothing
		// new.
		if(resultCode != 0) {
			newItems = this.owner.owner.filterNewItems(items);
		}

		if((newItems != null) && (newItems.size() > 0)) {

			this.owner.owner.items.addAll(newItems);
			this.owner.owner.adapter.addItems(newItems);

			// Action source is the index of the first new item, and column count is pageIndex plus
			// pageCount. For example, 8 held, 5 new, page 2 and pageCount 5 give source 8 and
			// column count 7.
			ReportThread reportThread = 
					new ReportThread.ReportBuilder(this.owner.owner.context)
					.setActionType(0)
					.setActionSource(this.owner.owner.items.size() - newItems.size())
					.setColumnCount(this.owner.controller.pageIndex + this.owner.owner.pageCount)
					.setMode(this.owner.owner.pageSize)
					.setItems(newItems)
					.setSlotId(this.owner.controller.slotId)
					.setSid(this.owner.controller.sid)
					.build();
			if(reportThread != null) {
				reportThread.start();
			}

		} else {
			Logger.info(
                    AppConstants.LOG_TAG,
                    "Failed to request next page.");

			// Removing the scroll listener stops further loads. The back-to-top footer is kept
			// only when the list is scrolled past its first row or the last row is not visible;
			// otherwise the footer is removed.
			this.owner.owner.listView.setOnScrollListener(null);

			this.owner.owner.footerIcon.clearAnimation();
			this.owner.owner.footerIcon.setVisibility(View.GONE);
			if((null != this.owner.owner.footerText) && 
					((this.owner.owner.listView.getFirstVisiblePosition() > 0) ||
							(this.owner.owner.listView.getLastVisiblePosition() < this.owner.owner.listView.getCount() - 1))){
				this.owner.owner.footerText.setText(StringIds.backToTop(
						this.owner.owner.context));
				this.owner.owner.footerView.setClickable(true);

				this.owner.owner.footerView
				.setOnClickListener(new ScrollToTopListener(this));
			} else {
				this.owner.owner.listView.removeFooterView(this.owner.owner.footerView);
			}
		}   
	}

}
