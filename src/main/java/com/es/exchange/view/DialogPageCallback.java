/*
 * Receives the result of loading the list dialog's next page. New items are added to the shared
 * item list and the adapter, then reported. When nothing new came back, paging stops: the scroll
 * listener, the loading animation and the footer are removed.
 */
package com.es.exchange.view;

import com.es.common.AppConstants;
import com.es.common.Logger;
import com.es.exchange.controller.LoadCallback;
import com.es.exchange.controller.ReportThread;

import java.util.List;

class DialogPageCallback implements LoadCallback {

	final ListScrollListener owner;

	DialogPageCallback(ListScrollListener listener) {
		this.owner = listener;
	}

	public void onLoaded(int resultCode, List items) {

		List newItems = null;

		// A result code of 0 leaves newItems null, so it ends paging just as an empty page does.
		if (resultCode != 0) {
			newItems = this.owner.owner.filterNewItems(items);
		}

		if ((newItems != null) && (newItems.size() > 0)) {

			this.owner.owner.items.addAll(newItems);
			this.owner.owner.adapter.addItems(newItems);

			ReportThread reportThread = new ReportThread.ReportBuilder(this.owner.owner.context)
					.setActionType(0)
					.setActionSource(this.owner.owner.items.size() - newItems.size())
					.setColumnCount(this.owner.owner.pageSize)
					.setMode(7)
					.setItems(newItems)
					.setSlotId(this.owner.controller.slotId)
					.setSid(this.owner.controller.sid)
					.build();
			if (reportThread != null) {
				reportThread.start();
			}

		} else {
			Logger.info(AppConstants.LOG_TAG, "No next page for the list dialog.");

			this.owner.owner.listView.setOnScrollListener(null);
			this.owner.owner.loadingIcon.clearAnimation();
			this.owner.owner.listView.removeFooterView(this.owner.owner.loadingView);
		}
	}

}
