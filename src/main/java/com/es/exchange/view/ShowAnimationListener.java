/*
 * Starts a ListDialog's first load only when no data was given (state not 1). The loader appears
 * as the show animation starts, and the load with the dialog's callback begins when the animation
 * ends.
 */
package com.es.exchange.view;

import android.view.animation.Animation;

class ShowAnimationListener implements android.view.animation.Animation.AnimationListener {

	final ListDialog owner;
	
	ShowAnimationListener(ListDialog dialog) {
		this.owner = dialog;
	}

	public void onAnimationEnd(Animation animation) {
		
		if(this.owner.state != 1) {
			 this.owner.controller.load(this.owner.context, this.owner.loadCallback);
		}
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
		if(this.owner.state != 1) {
			this.owner.loader.show();
		}
	}

}
