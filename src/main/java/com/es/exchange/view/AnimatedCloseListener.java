/*
 * Close-button handler that closes its ListDialog through the hide animation instead of dismissing
 * at once.
 */
package com.es.exchange.view;

import android.view.View;

class AnimatedCloseListener implements android.view.View.OnClickListener {

	final ListDialog owner;
	
	AnimatedCloseListener(ListDialog dialog) {
		this.owner = dialog;
	}

	public void onClick(View v) {
		this.owner.animateClose();
	}

}
