/*
 * Server-side half of the IDXWidgetService Binder protocol, with a subclass supplying the six
 * operations. onTransact decodes each incoming Parcel by transaction code, calls the matching
 * method on this object and writes the status and any result. asInterface gives callers an
 * IDXWidgetService for any binder, using the local object when queryLocalInterface finds one and a
 * marshalling proxy otherwise.
 */
package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * DXWidgetServiceStub, use to transact {@code Binder}.
 */
public abstract class DXWidgetServiceStub extends Binder implements IDXWidgetService {

    /**
     * A null binder yields null; a non-null one never does, because the fallback always wraps it
     * in a new DXWidgetServiceProxy.
     */
    public static IDXWidgetService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        if (iin != null && (iin instanceof IDXWidgetService)) {
            return (IDXWidgetService)iin;
        }
        return new DXWidgetServiceProxy(obj);
    }

    /**
     * Arguments are read in exactly the order DXWidgetServiceProxy writes them, and
     * writeNoException must come before any result because the proxy reads the status header
     * first.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Answers the platform's descriptor query with the same string the proxy writes as its
        // token.
        case INTERFACE_TRANSACTION: {
            reply.writeString("com.daldato.launcher2.dxwidget.IDXWidgetService");
            return true;
        }

        case 1: {
            // Throws SecurityException on a mismatched token, before any argument is read.
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final int appWidgetId = data.readInt();
            final RemoteViews views;
            // A 0 flag means the caller passed null; otherwise the RemoteViews follows and is
            // rebuilt through its CREATOR.
            if (0 != data.readInt()) {
                views = RemoteViews.CREATOR.createFromParcel(data);
            } else {
                views = null;
            }
            this.updateWidget(appWidgetId, views);
            reply.writeNoException();
            return true;
        }

        case 2: {
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final ComponentName name;
            if (0 != data.readInt()) {
                name = ComponentName.CREATOR.createFromParcel(data);
            } else {
                name = null;
            }
            final RemoteViews views;
            if (0 != data.readInt()) {
                views = RemoteViews.CREATOR.createFromParcel(data);
            } else {
                views = null;
            }
            this.updateComponentWidget(name, views);
            reply.writeNoException();
            return true;
        }

        case 3: {
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final ComponentName name;
            if (0 != data.readInt()) {
                name = ComponentName.CREATOR.createFromParcel(data);
            } else {
                name = null;
            }

            // Read between the component and the views, matching the proxy's write order for code
            // 3.
            final int appWidgetId = data.readInt();

            final RemoteViews views;
            if (0 != data.readInt()) {
                views = RemoteViews.CREATOR.createFromParcel(data);
            } else {
                views = null;
            }
            this.updateComponentWidgetAt(name, appWidgetId, views);
            reply.writeNoException();
            return true;
        }

        case 4: {
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final ComponentName name;
            if (0 != data.readInt()) {
                name = ComponentName.CREATOR.createFromParcel(data);
            } else {
                name = null;
            }
            final int[] ids = this.getWidgetIds(name);
            reply.writeNoException();
            // A null array is written as length -1, which the proxy's createIntArray turns back
            // into null.
            reply.writeIntArray(ids);
            return true;
        }

        case 5: {
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final int version = this.getVersion();
            reply.writeNoException();
            reply.writeInt(version);
            return true;
        }

        case 6: {
            data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
            final String name = this.getServiceName();
            reply.writeNoException();
            reply.writeString(name);
            return true;
        }
        }

        // Codes outside 1 to 6 go to Binder, which handles system transactions and returns false
        // for the rest.
        return super.onTransact(code, data, reply, flags);
    }

}
