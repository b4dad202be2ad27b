/*
 * Confirm-button handler for a ReportDialog: it sends a click report for the one app, constructs
 * an AppAction with the app, mode, page index and controller, and cancels the dialog.
 */
package com.es.exchange.view;

import android.view.View;

import com.es.common.AppAction;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.ReportThread;
import com.es.model.AppInfo;

import java.util.ArrayList;

class ReportClickListener implements android.view.View.OnClickListener {

	final ReportDialog dialog;
	private final AppInfo app;
	private final int pageIndex;
	private final ExchangeRequest controller;
	private final int type;
	
	ReportClickListener(ReportDialog dialog, AppInfo app, int pageIndex, ExchangeRequest req, int mode) {
		this.dialog = dialog;
		this.app = app;
		this.pageIndex = pageIndex;
		this.controller = req;
		this.type = mode;
	}

	/**
	 * The report uses action type 3, the page index as source and the dialog's span count as
	 * column count, over a one-item list, and it starts only if build returns a thread. The
	 * AppAction instance is not kept, and the dialog is cancelled last.
	 */
	public void onClick(View v) {
		
	    int spanCount = this.dialog.getSpanCount(this.dialog.context);
		ArrayList values = new ArrayList();
		values.add(this.app);
		ReportThread clickReportThread = 
			new ReportThread.ReportBuilder(this.dialog.context)
				.setActionType(3)
				.setActionSource(this.pageIndex)
				.setColumnCount(spanCount)
				.setMode(this.dialog.mode)
				.setItems(values)
				.setSlotId(this.controller.slotId)
				.setSid(this.controller.sid)
				.build();
	    if(clickReportThread != null) {
	    	clickReportThread.start();
	    }
	    
	    new AppAction(this.dialog.context, this.app, this.type, this.pageIndex, this.controller);
	    this.dialog.cancel();
	}

}
