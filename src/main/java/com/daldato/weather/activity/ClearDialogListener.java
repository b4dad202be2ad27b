/*
 * Dialog button handler that dismisses the activity's stored prompt dialog and clears the
 * reference, so a second click or a later check finds null and does nothing.
 */
package com.daldato.weather.activity;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (activity.promptDialog != null) {
            activity.promptDialog.dismiss();
            activity.promptDialog = null;
        }
    }
}
