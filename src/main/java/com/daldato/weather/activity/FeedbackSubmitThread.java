/*
 * Sends the feedback text off the UI thread and reports the outcome to the dialog's handler as
 * message 0 on success or 1 on failure.
 */
package com.daldato.weather.activity;

class FeedbackSubmitThread extends Thread {
    final FeedbackDialog dialog;
    final String content;

    FeedbackSubmitThread(final FeedbackDialog dialog, final String content) {
        this.dialog = dialog;
        this.content = content;
    }

    @Override
    public void run() {
        if (dialog.sendFeedback(content)) {
            dialog.handler.sendEmptyMessage(0);
        } else {
            dialog.handler.sendEmptyMessage(1);
        }
    }
}
