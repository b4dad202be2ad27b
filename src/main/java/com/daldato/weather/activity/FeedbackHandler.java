/*
 * Receives the outcome of a feedback submission and always closes the progress dialog first. Code
 * 0 shows the success toast and finishes the feedback screen. Code 1 shows the failure toast and
 * leaves the screen open so the user can send again.
 */
package com.daldato.weather.activity;

import android.os.Handler;
import android.os.Message;

import com.daldato.weather.R;
import com.daldato.weather.util.SystemUtils;

class FeedbackHandler extends Handler {
    final FeedbackDialog dialog;

    FeedbackHandler(final FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(final Message msg) {
        SystemUtils.dismissDialogSafely(dialog.progressDialog);
        switch (msg.what) {
            case 0:
                FeedbackDialog.showToast(dialog, R.string.cm_feedback_success);
                dialog.finish();
                break;
            case 1:
                FeedbackDialog.showToast(dialog, R.string.cm_feedback_fail);
                break;
            // Unknown codes only close the progress dialog.
            default:
                break;
        }
    }
}
