/*
 * Bridges an internal menu builder back to the main activity for one window panel feature. Item
 * selections are forwarded to the activity's onMenuItemSelected with the stored feature id, and
 * the panel is closed once every menu is closing.
 */
package com.daldato.weather.activity;

import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.SubMenuBuilder;

class PanelMenuCallback implements MenuBuilder.Callback{
    final MainActivity activity;
    final int featureId;

    PanelMenuCallback(final MainActivity activity, final int featureId) {
        this.activity = activity;
        this.featureId = featureId;
    }

    /**
     * Returning true reports the submenu as handled without opening anything.
     */
    public boolean onSubMenuSelected(MenuBuilder menu) {
        // Do nothing for now
        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return activity.onMenuItemSelected(featureId, item);
    }

    public void onCloseSubMenu(SubMenuBuilder menu) {
    }

    /**
     * A single submenu closing leaves the panel open; only a close of the whole menu stack closes
     * it.
     */
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (allMenusAreClosing) {
            activity.getWindow().closePanel(featureId);
        }
    }
}
