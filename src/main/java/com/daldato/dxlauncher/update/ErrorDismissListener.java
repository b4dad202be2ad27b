/*
 * Clears UpdateChecker's static error-alert flag when the alert goes away, which lets checkUpdate
 * and showUpdateDialog proceed again.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
	private final UpdateChecker owner;
	
	ErrorDismissListener(UpdateChecker ck){
		owner = ck;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		UpdateChecker.isShowingErrorDialog = false;
	}
}
