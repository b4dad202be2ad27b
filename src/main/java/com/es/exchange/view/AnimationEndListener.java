/*
 * Animation listener that ignores start and repeat events and calls WebDialog.onAnimationFinished
 * once the animation ends.
 */
package com.es.exchange.view;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener
{
	final WebDialog owner;

	AnimationEndListener(WebDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		this.owner.onAnimationFinished();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
