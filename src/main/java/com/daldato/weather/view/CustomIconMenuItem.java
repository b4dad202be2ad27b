package com.daldato.weather.view;

import android.view.MenuItem;

/**
 * Simple class used to store a menu item and its position in a customized
 * iconmenu grid.
 */
class CustomIconMenuItem {
	final CustomIconMenuView menuView;
	MenuItem menuItem;
	int column;
	int row;

	public CustomIconMenuItem(CustomIconMenuView paramCustomIconMenuView,
			MenuItem paramMenuItem, int paramInt1, int paramInt2) {
		this.menuView = paramCustomIconMenuView;
		this.menuItem = paramMenuItem;
		this.column = paramInt1;
		this.row = paramInt2;
	}
}
