package com.es.exchange.view;

import android.view.View;

class CloseClickListener2 implements android.view.View.OnClickListener {
	
	final WebDialog host;
	
	CloseClickListener2(WebDialog dialog) {
		this.host = dialog;
	}

	public void onClick(View v) {
		
		this.host.cancel();
	}

}
