/*
 * Cancel-button handler for a ReportDialog; it cancels the dialog without sending a report.
 */
package com.es.exchange.view;

import android.view.View;

class DownloadCancelListener implements android.view.View.OnClickListener {

	final ReportDialog dialog;
	
	DownloadCancelListener(ReportDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View arg0) {
		
		this.dialog.cancel();
	}

}
