/*
 * Runs on the main thread to put a loaded icon into its ImageView, but only if the view's tag
 * still equals the url that was loaded.
 */
package com.es.common;

import android.graphics.drawable.Drawable;

class IconSetter implements Runnable {

	final ImageLoadThread loader;
	private final Drawable drawable;

	IconSetter(ImageLoadThread loader, Drawable drawable) {
		this.loader = loader;
		this.drawable = drawable;
	}

	public void run() {
		if (this.loader.url.equals(this.loader.imageView.getTag())) {
			this.loader.imageView.setImageDrawable(this.drawable);
		}
	}
}
