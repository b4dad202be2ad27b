/*
 * Shows an indeterminate progress bar centred in a given container. The bar is added on the first
 * show, and later calls only switch its visibility.
 */
package com.es.exchange.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/** A spinning progress bar in the middle of a container while a list loads. */
public class LoadingIndicator {

	private final ViewGroup container;
	private final ProgressBar progressBar;

	public LoadingIndicator(Context context, ViewGroup container) {
		this.container = container;
		this.progressBar = new ProgressBar(context);
		this.progressBar.setIndeterminate(true);
	}

	public void show() {
		// The parent check keeps repeated show calls from adding the bar twice.
		if (this.progressBar.getParent() == null) {
			int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The layout params must match the container. A RelativeLayout centres the bar by
			// rule; any other container gets FrameLayout params with centre gravity.
			if (this.container instanceof RelativeLayout) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wrap, wrap);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.container.addView(this.progressBar, lp);
			} else {
				this.container.addView(this.progressBar, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
			}
		}
		this.progressBar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		this.progressBar.setVisibility(View.GONE);
	}
}
