/*
 * Handler bound to the constructing thread's looper that calls fillInWidgets on its
 * WidgetClientService for message code 2 and ignores other codes.
 */
package com.daldato.launcher2.dxwidget;

import android.os.Handler;
import android.os.Message;

class ClientHandler extends Handler {
    final WidgetClientService service;

    ClientHandler(WidgetClientService s) {
        super();
        service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            service.fillInWidgets();
            break;

        default:
            break;
        }
    }
}
