/*
 * Receives an item view and the ActionType to apply to it.
 */
package com.es.exchange.view;

import android.view.View;

public interface ItemActionHandler {
	
	public void handle(View v, ActionType type);

}
