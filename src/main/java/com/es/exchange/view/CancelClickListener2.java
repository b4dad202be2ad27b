package com.es.exchange.view;

import android.view.View;

class CancelClickListener2 implements android.view.View.OnClickListener {

	final ReportDialog dialog;
	
	CancelClickListener2(ReportDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View arg0) {
		
		this.dialog.cancel();
	}

}
