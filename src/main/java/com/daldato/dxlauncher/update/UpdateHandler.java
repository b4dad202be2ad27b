/*
 * Dispatches each of UpdateChecker's three result codes to one owner method on the handler's
 * thread, and swallows any exception from that UI work so it cannot escape the message loop.
 */
package com.daldato.dxlauncher.update;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

	static final int UPDATE_HANDLER_NO_UPDATE = 0x0;
	static final int UPDATE_HANDLER_NETWORK_ERROR = 0x1;
	static final int UPDATE_HANDLER_UPDATE_AVAILABLE = 0x2;

	private final UpdateChecker owner;

	UpdateHandler(UpdateChecker ck){
		super();
		owner = ck;
	}

    @Override
    public void handleMessage(Message msg) {
    	try{
			switch(msg.what){
			    case UPDATE_HANDLER_UPDATE_AVAILABLE: {
			        UpdateChecker.isCheckingUpdate = false; // should be updated before showUpdateDialog.
			        // Passing true bypasses the priority throttle, just as a menu click would.
			        owner.showUpdateDialog(true);
			        break;
			    }
				case UPDATE_HANDLER_NETWORK_ERROR: {
				    owner.handleNetworkError();
				    break;
				}
				case UPDATE_HANDLER_NO_UPDATE: {
				    owner.onNoUpdate();
				    break;
				}
			}
    	}catch(Exception e){
    		// ignore.
    	}
    }
}
