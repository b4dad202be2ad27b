package com.daldato.weather.view;

import android.view.MenuItem;

/**
 * Simple class used to store a menu item and its position in a customized
 * iconmenu grid.
 */
class CustomIconMenuItem {
	final CustomIconMenuView menuView;
	MenuItem menuItem;
	/**
	 * Zero-based grid cell of the item. dispatchDraw uses it to place the hotspot badge.
	 */
	int column;
	int row;

	public CustomIconMenuItem(CustomIconMenuView menuView,
			MenuItem menuItem, int column, int row) {
		this.menuView = menuView;
		this.menuItem = menuItem;
		this.column = column;
		this.row = row;
	}
}
