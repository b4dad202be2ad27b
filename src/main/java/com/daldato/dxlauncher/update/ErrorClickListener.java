/*
 * OK-button listener for UpdateChecker's error alert; the flag reset happens in
 * ErrorDismissListener, not here.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

class ErrorClickListener implements DialogInterface.OnClickListener {
	private final UpdateChecker owner;
	ErrorClickListener(UpdateChecker ck){
		owner = ck;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing, the dialog dismisses itself
	}

}
