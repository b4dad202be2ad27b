/*
 * Dialog button handler that dismisses whichever dialog was clicked, whatever the button.
 */
package com.daldato.weather.activity;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
