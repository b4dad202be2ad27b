/*
 * Ends a ListDialog's close animation by dismissing the dialog and then clearing its closing flag,
 * so a later back press can close again.
 */
package com.es.exchange.view;

import android.view.animation.Animation;

class HideAnimationListener implements android.view.animation.Animation.AnimationListener {

	final ListDialog owner;
	
	HideAnimationListener(ListDialog dialog) {
		this.owner = dialog;
	}

	public void onAnimationEnd(Animation animation) {
		this.owner.dismiss();
		this.owner.closing = false;
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}

}
