/*
 * Close-button handler that cancels its WebDialog at once, with no animation.
 */
package com.es.exchange.view;

import android.view.View;

class WebDialogCloseListener implements android.view.View.OnClickListener {
	
	final WebDialog host;
	
	WebDialogCloseListener(WebDialog dialog) {
		this.host = dialog;
	}

	public void onClick(View v) {
		
		this.host.cancel();
	}

}
