/*
 * Key handler for UpdateChecker's checking dialog, which is built non-cancelable: back cancels the
 * check when a manager exists, closes the dialog and clears the checking flag. Search is consumed
 * as well; other keys go to default handling.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener{

	private final UpdateChecker owner;
	
	ProgressKeyListener(UpdateChecker ck){
		owner = ck;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_BACK:
			if(owner.updateManager != null){
				owner.updateManager.cancelCheck();
			}
			owner.dismissProgressDialog();
			UpdateChecker.isCheckingUpdate = false;
			return true;
		}
		return false;
	}

}
