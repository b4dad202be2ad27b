/*
 * Gives an item view's action button the background drawable for its ActionType, and ListDialog
 * installs it as the adapter's item listener. PHONE also blanks the button's text, so only the
 * drawable shows.
 */
package com.es.exchange.view;

import android.view.View;
import android.widget.Button;

import com.es.view.resource.DrawableIds;
import com.es.view.resource.ViewIds;

class ActionDispatcher implements ItemActionHandler {

	final ListDialog owner;
		
	ActionDispatcher(ListDialog dialog) {
		this.owner = dialog;
	}

	public void handle(View view, ActionType type) {
		
		// The button is looked up by id inside the given item view, so only that row's button
		// changes.
		View v = view.findViewById(ViewIds.actionButton(
				this.owner.context));
		switch(type) {
		case DOWNLOAD:
			v.setBackgroundResource(DrawableIds.downloadButton(
					this.owner.context));
			break;
		case BROWSE:
			v.setBackgroundResource(DrawableIds.browseButton(
					this.owner.context));
			break;
		case OPEN:
			v.setBackgroundResource(DrawableIds.openButton(
					this.owner.context));
			break;
		case PHONE:
			((Button)view.findViewById(ViewIds.
					actionButton(this.owner.context))).
					setText("");
			v.setBackgroundResource(DrawableIds.phoneButton(
					this.owner.context));
			break;
		}
	}

}
