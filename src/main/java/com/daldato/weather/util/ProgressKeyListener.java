/*
 * Key listener for progress dialogs: returning true swallows the search key, and returning false
 * lets every other key get normal dialog handling.
 */
package com.daldato.weather.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressKeyListener implements DialogInterface.OnKeyListener
{
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH: {
                return true;
            }

            default: {
                return false;
            }
        }
    }
}
